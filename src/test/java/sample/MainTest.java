/*
 * Opens the JavaFX window as Main does and drives its controls by id, checking the texts and the
 * argument strings the form builds. JavaFX is started once and kept alive with implicit exit off,
 * while every test gets a new Stage from open and loses it in close. All work on controls goes
 * through fx, which runs the action on the JavaFX thread and rethrows anything thrown there,
 * including from event handlers. Jobs sent to the unit show up in infoField, and the Write test
 * also captures System.out. Confirmation dialogs are answered by queueing a button press before
 * the action that opens them.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test opens the window as Main does and works it on the JavaFX thread. */
class MainTest {

    /**
     * Unlike Runnable, this lets test lambdas throw checked exceptions.
     */
    interface FxAction {
        void run() throws Exception;
    }

    /**
     * Replaced in each test by open.
     */
    private Stage stage;

    @BeforeAll
    static void startFx() {
        // The toolkit can be started only once per JVM, hence @BeforeAll.
        Platform.startup(() -> { });
        // Without this, closing the last stage in close() would shut JavaFX down before the next
        // test.
        Platform.setImplicitExit(false);
    }

    /** Runs the action on the JavaFX thread; what a listener threw there fails the test too. */
    static void fx(FxAction action) throws Throwable {
        List<Throwable> thrown = new ArrayList<Throwable>();
        FutureTask<Void> task = new FutureTask<Void>(() -> {
            // JavaFX passes exceptions from event handlers to the thread's uncaught-exception
            // handler, so they are collected here instead of only being printed.
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
            action.run();
            return null;
        });
        Platform.runLater(task);
        try {
            // Waits at most 30 seconds; a hung action ends with a TimeoutException.
            task.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the exception so an assertion failure appears as itself.
            throw e.getCause();
        }
        if (!thrown.isEmpty()) {
            // Only the first collected exception is rethrown.
            throw thrown.get(0);
        }
    }

    @BeforeEach
    void open() throws Throwable {
        fx(() -> {
            stage = new Stage();
            new Main().start(stage);
        });
    }

    @AfterEach
    void close() throws Throwable {
        fx(() -> stage.close());
    }

    /**
     * Looks the node up by its CSS id; the cast is unchecked and the result is null when the id is
     * absent.
     */
    @SuppressWarnings("unchecked")
    private <T extends Node> T node(String id) {
        return (T) stage.getScene().lookup("#" + id);
    }

    /**
     * Handles labels and buttons as well as text fields; any other node type throws
     * ClassCastException.
     */
    private String text(String id) {
        Node node = node(id);
        return node instanceof Labeled ? ((Labeled) node).getText() : ((TextInputControl) node).getText();
    }

    private void fire(String id) {
        ((ButtonBase) node(id)).fire();
    }

    private void type(String id, String text) {
        ((TextInputControl) node(id)).setText(text);
    }

    private void select(String id, int index) {
        ((ChoiceBox<?>) node(id)).getSelectionModel().select(index);
    }

    /** Fills the form after Connect: 2 services, of which row 1 is chosen. */
    private void fillForm() {
        // Connect comes first, since it fills the choice boxes that the later selections index
        // into.
        fire("connect");
        ((DatePicker) node("datePicker")).getEditor().setText("12.11.2026");
        // Seven digits are typed, but only six are kept.
        type("mileageField", "1234567");
        // Nine letters are typed, but only seven are kept.
        type("dealerNameField", "ABCDEFGHI");
        select("dealerChoiceBoxNew", 1);
        select("dealerChoiceBox", 2);
        // Setting the count creates service rows 0 and 1.
        type("numberOfServices", "2");
        select("serviceChoiceBox1", 6);
        select("dealerChoiceBox1", 1);
    }

    /** Presses the button of the confirmation that the next action opens. */
    private static void answerDialog(String answer) {
        // Queued before the action; the dialog's showAndWait runs a nested event loop, which runs
        // this task while the dialog is open.
        Platform.runLater(() -> {
            // Copies the list, since firing a button closes its window and changes the live list.
            for (Window window : new ArrayList<Window>(Window.getWindows())) {
                // Windows without a dialog pane give null and are skipped.
                DialogPane pane = (DialogPane) window.getScene().getRoot().lookup(".dialog-pane");
                if (pane != null) {
                    for (ButtonType type : pane.getButtonTypes()) {
                        if (type.getText().equals(answer)) {
                            ((Button) pane.lookupButton(type)).fire();
                        }
                    }
                }
            }
        });
    }

    @Test
    void startShowsIconTitleAndEnglishTextsOnARussianSystem() throws Throwable {
        Locale system = Locale.getDefault();
        // Clearing the cache makes the bundles load again under the Russian default.
        Locale.setDefault(new Locale("ru"));
        ResourceBundle.clearCache();
        try {
            // Reopens the window so it is built under the new locale.
            close();
            open();
            fx(() -> {
                assertEquals(1, stage.getIcons().size());
                assertTrue(stage.getTitle().contains(" ver. 0.2 beta"));
                assertEquals("Connect", text("connect"));
                assertEquals("Write", text("write"));
                assertEquals("Mileage", text("mileage"));
                assertEquals("Date", text("dateLabel"));
                assertEquals("EN", text("toggle"));
            });
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    void connectReadsTheUnitAndFillsTheLists() throws Throwable {
        fx(() -> {
            fire("connect");
            assertTrue(text("infoField").contains("JOBNAME: IDENT"));
            assertTrue(text("infoField").contains("ID_LIEF_TEXT: STAND-IN HEAD UNIT"));
            assertEquals("G_MMI", text("ecuField"));
            assertEquals("BMW dealer", ((ChoiceBox<?>) node("dealerChoiceBoxNew")).getValue());
            assertEquals(3, ((ChoiceBox<?>) node("dealerChoiceBox")).getItems().size());
        });
    }

    @Test
    void formBuildsBothArgumentStrings() throws Throwable {
        fx(() -> {
            fillForm();
            // Traced: 1234567 is cut to 123456 and ABCDEFGHI to ABCDEFG, and the date is split
            // into 12;11;2026.
            assertEquals("123456", text("mileageField"));
            assertEquals("ABCDEFG", text("dealerNameField"));
            assertEquals("12;11;2026;0;123456;0;ABCDEFG;0x3;2;", text("argsField"));
            // Row 1 offers 14 services, while row 2 does not exist for a count of 2.
            assertEquals(14, ((ChoiceBox<?>) node("serviceChoiceBox1")).getItems().size());
            assertTrue(((ChoiceBox<?>) node("serviceChoiceBox2")).getItems().isEmpty());
            // Only the chosen row appears, and its dealer index 1 is written as 0x2.
            assertEquals("10;0x2;0;0;", text("argsServiceField"));

            // An empty count removes all the service rows.
            type("numberOfServices", "");
            assertTrue(((ChoiceBox<?>) node("serviceChoiceBox0")).getItems().isEmpty());
            type("numberOfServices", "12");
            // Rows are numbered from 0, so a count of 12 creates row 9 but chooses nothing, and
            // the service string stays empty.
            assertEquals(14, ((ChoiceBox<?>) node("serviceChoiceBox9")).getItems().size());
            assertEquals("", text("argsServiceField"));
            select("dealerChoiceBox1", 2);
            // Dealer index 2 gives 0x3.
            assertEquals("0x3;0;0;", text("argsServiceField"));
        });
    }

    @Test
    void writeSendsTheJoinedArgumentsLessTheLastSemicolon() throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        fx(() -> {
            fillForm();
            // Output is captured only around fire, and System.out is restored even if it throws.
            System.setOut(new PrintStream(printed, true));
            try {
                fire("write");
            } finally {
                System.setOut(out);
            }
            assertTrue(text("infoField").contains("JOBNAME: STEUERN_SERVICEHISTORY_ADD"));
        });
        // Both strings from fillForm, joined, with the last semicolon dropped.
        assertEquals("12;11;2026;0;123456;0;ABCDEFG;0x3;2;10;0x2;0;0", printed.toString().trim());
    }

    @Test
    void deleteAllErasesOnlyAfterYes() throws Throwable {
        fx(() -> {
            type("infoField", "before");
            // No leaves the text untouched; Yes runs the erase job.
            answerDialog("No");
            fire("delete");
            assertEquals("before", text("infoField"));

            answerDialog("Yes");
            fire("delete");
            assertTrue(text("infoField").contains("JOBNAME: STEUERN_SERVICEHISTORY_ERASE"));
        });
    }

    @Test
    void restartResetsTheUnit() throws Throwable {
        fx(() -> {
            fire("restart");
            assertTrue(text("infoField").contains("JOBNAME: STEUERGERAETE_RESET"));
        });
    }

    @Test
    void toggleSwitchesTextsAndListsToRussianAndBack() throws Throwable {
        fx(() -> {
            // The first press switches to Russian and the second switches back, before any lists
            // are filled.
            fire("toggle");
            assertEquals("Записать", text("write"));
            fire("toggle");
            fire("connect");
            type("numberOfServices", "1");
            fire("toggle");
            assertEquals("RU", text("toggle"));
            assertEquals("Записать", text("write"));
            assertEquals("Пробег", text("mileage"));
            // Lists filled after Connect are translated too, and the chosen dealer value follows
            // the language.
            assertEquals("Моторное масло", ((ChoiceBox<?>) node("serviceChoiceBox0")).getItems().get(0));
            assertEquals("Обслуживание проведено", ((ChoiceBox<?>) node("dealerChoiceBox")).getValue());

            fire("toggle");
            assertEquals("Write", text("write"));
            assertEquals("Engine oil", ((ChoiceBox<?>) node("serviceChoiceBox0")).getItems().get(0));
            assertEquals("Service carried out", ((ChoiceBox<?>) node("dealerChoiceBox")).getValue());
        });
    }

    @Test
    void alwaysOnTopFollowsTheCheckbox() throws Throwable {
        fx(() -> {
            fire("onTop");
            assertTrue(stage.isAlwaysOnTop());
            fire("onTop");
            assertFalse(stage.isAlwaysOnTop());
        });
    }

    @Test
    void testWiresTheFormWithoutTheUnit() throws Throwable {
        fx(() -> {
            // The Test button has no id, so it is found by its text among all buttons.
            for (Node button : stage.getScene().getRoot().lookupAll(".button")) {
                if ("Test".equals(((Labeled) button).getText())) {
                    ((ButtonBase) button).fire();
                }
            }
            type("mileageField", "1234567");
            type("numberOfServices", "1");
            // Here the seven-digit mileage is kept, and without Connect the ECU field stays empty.
            assertEquals("0;1234567;1;0x1;1;", text("argsField"));
            assertEquals(14, ((ChoiceBox<?>) node("serviceChoiceBox0")).getItems().size());
            assertEquals("", text("ecuField"));
        });
    }
}
