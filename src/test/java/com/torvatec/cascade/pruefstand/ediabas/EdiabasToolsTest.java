/*
 * Drives the Swing job tool and the SGBD browser through their real components on the event
 * dispatch thread. The job tool is opened once for the whole class, and its four text fields are
 * found once and then filled by runJob for each test. Buttons are clicked and result areas and
 * dialogs are read by searching the component tree. Modal error dialogs are found by polling the
 * open windows and closed by hand. The browser test checks that each combo box refills when the
 * one above it changes, and that the Copy buttons put each selection on the system clipboard.
 */
package com.torvatec.cascade.pruefstand.ediabas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drives both tools through their own windows; the job tool is never closed, its dispose ends the JVM. */
class EdiabasToolsTest {

    /**
     * Shared by every test, so each test overwrites the fields the previous one filled.
     */
    private static EdiabasJTool jobTool;
    /**
     * In tree order: 0 is the SGBD, 1 the job, 2 the parameters and 3 the result filter.
     */
    private static List<JTextField> fields;

    @BeforeAll
    static void openJobTool() throws Exception {
        // Swing components are built and shown on the event thread; invokeAndWait returns only
        // once the window exists.
        SwingUtilities.invokeAndWait(() -> {
            jobTool = new EdiabasJTool("Ediabas JTool");
            jobTool.setVisible(true);
        });
        fields = components(jobTool, JTextField.class);
    }

    @AfterAll
    static void hideJobTool() throws Exception {
        // Hidden rather than disposed, so the JVM keeps running after the tests.
        SwingUtilities.invokeAndWait(() -> jobTool.setVisible(false));
    }

    /**
     * A depth-first search that lists a container before its children, so list indices follow the
     * window's layout order.
     */
    static <T extends Component> List<T> components(Container parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(components((Container) child, type));
            }
        }
        return found;
    }

    static void click(Container window, String text) throws Exception {
        for (AbstractButton button : components(window, AbstractButton.class)) {
            if (button.getText().equals(text)) {
                // invokeLater keeps the test thread free when the click opens a modal dialog; the
                // dialog's own event loop still runs the empty task, so the wait returns once the
                // click's handler has reached the dialog or finished.
                SwingUtilities.invokeLater(button::doClick);
                SwingUtilities.invokeAndWait(() -> { });
                return;
            }
        }
        // The button text must match exactly; fail throws, so nothing runs after it.
        fail("no button " + text);
    }

    /** The message of the dialog the last click opened, which is then closed. */
    static String closeDialog() throws Exception {
        // Polls 100 times at 100 ms, about ten seconds, because the dialog may show only after
        // click returns.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // Only the first option pane in the dialog is read.
                    String message = components((JDialog) window, JOptionPane.class).get(0).getMessage().toString();
                    // Disposing ends the modal loop; the empty task that follows lets the handler
                    // that opened the dialog finish.
                    SwingUtilities.invokeAndWait(window::dispose);
                    SwingUtilities.invokeAndWait(() -> { });
                    return message;
                }
            }
            Thread.sleep(100);
        }
        // fail has a generic return type, so its call can stand as the return value.
        return fail("no dialog");
    }

    /**
     * Sets all four fields in one event-thread task, so no stale field is left from an earlier
     * test.
     */
    private static String runJob(String button, String sgbd, String job, String parameter, String results) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(sgbd);
            fields.get(1).setText(job);
            fields.get(2).setText(parameter);
            fields.get(3).setText(results);
        });
        click(jobTool, button);
        // The first text area is the output area.
        return components(jobTool, JTextArea.class).get(0).getText();
    }

    @Test
    void jobToolStartShowsEveryResultSet() throws Exception {
        String area = runJob("Start", "MUST_E65", "FS_LESEN_DETAIL", "17", "F_READY_NR");

        assertTrue(area.contains("OBJECT: must_e65"), area);
        assertTrue(area.contains("Set: 3"), area);
        // With F_READY_NR as the filter, F_ORT_NR is left out while every set is still printed.
        assertTrue(area.contains("F_READY_NR: 0"), area);
        assertFalse(area.contains("F_ORT_NR"), area);
    }

    @Test
    void jobToolStartWithDataRunsTheJobOnHexBytes() throws Exception {
        // The parameter field is read as space-separated hex bytes for Start with data.
        String area = runJob("Start with data", "G_MMI", "IDENT", "11 0A", "");

        assertTrue(area.contains("JOBNAME: IDENT"), area);
        assertTrue(area.contains("JOB_STATUS: OKAY"), area);
    }

    @Test
    void jobToolShowsErrorsInTheAreaAndADialog() throws Exception {
        String area = runJob("Start", "NO_SUCH_ECU", "IDENT", "", "");
        // Errors are shown as the error code, a colon and the error text, the same in the dialog
        // and the area.
        assertEquals("152: SYS-0002: ECU OBJECT FILE NOT FOUND", closeDialog());
        assertEquals("152: SYS-0002: ECU OBJECT FILE NOT FOUND", area);

        // XY is not a hex byte, so the job is not run and a fixed message appears instead.
        area = runJob("Start with data", "G_MMI", "IDENT", "11 XY", "");
        assertEquals("Invalid Parameters", closeDialog());
        assertEquals("Invalid Parameters", area);
    }

    @Test
    void sgbdBrowserListsJobsArgumentsAndResultsAndCopiesThem() throws Exception {
        // A one-element array lets the event-thread lambda hand the window back to the test
        // thread.
        EdiabasGUITool[] browser = new EdiabasGUITool[1];
        SwingUtilities.invokeAndWait(() -> {
            browser[0] = new EdiabasGUITool("Ediabas GUI Tool");
            browser[0].pack();
            browser[0].setVisible(true);
        });
        List<JComboBox> boxes = components(browser[0], JComboBox.class);
        assertEquals(2, boxes.get(0).getItemCount());

        // Choosing a file refills the job box, where FS_LESEN_DETAIL is at index 1.
        SwingUtilities.invokeAndWait(() -> boxes.get(0).setSelectedItem("MUST_E65.prg"));
        assertEquals("FS_LESEN_DETAIL", boxes.get(1).getItemAt(1));
        // Choosing the job refills the argument box with one entry and the result box with ten.
        SwingUtilities.invokeAndWait(() -> boxes.get(1).setSelectedItem("FS_LESEN_DETAIL"));
        assertEquals("F_CODE", boxes.get(2).getSelectedItem());
        assertEquals(1, boxes.get(2).getItemCount());
        assertEquals("F_ORT_NR", boxes.get(3).getSelectedItem());
        assertEquals(10, boxes.get(3).getItemCount());

        List<String> copied = new ArrayList<String>();
        // The Copy buttons are found in layout order: file, job, argument, result.
        for (AbstractButton copy : components(browser[0], AbstractButton.class)) {
            if (copy.getText().equals("Copy")) {
                assertEquals(16, copy.getIcon().getIconWidth());
                SwingUtilities.invokeAndWait(copy::doClick);
                copied.add((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            }
        }
        // The file name is copied without its .prg extension.
        assertEquals(Arrays.asList("MUST_E65", "FS_LESEN_DETAIL", "F_CODE", "F_ORT_NR"), copied);
        SwingUtilities.invokeAndWait(browser[0]::dispose);
    }
}
