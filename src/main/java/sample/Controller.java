/*
 * Builds argument strings for Ediabas jobs on the G_MMI target from a JavaFX form, and runs ident,
 * reset, add-history and erase jobs against it. connectToHU, or test without the device, fills the
 * main choice boxes and attaches listeners. Each change to the date, mileage, dealer, condition or
 * count input rewrites one slot of argsMass and joins all slots into argsField. Through
 * choiceBoxInit and dealerChoiceBoxInit, each of ten service rows rewrites its pieces in
 * serviceArgs and joins all rows into argsServiceField. writeToHU sends the two texts joined, so
 * the listeners must exist before the inputs are edited. rus swaps the shown lists between Russian
 * and English in place and relabels the controls through setLang.
 */
package sample;

import com.torvatec.cascade.pruefstand.ediabas.ApiCallFailedException;
import com.torvatec.cascade.pruefstand.ediabas.Ediabas;
import com.sun.deploy.uitoolkit.impl.fx.HostServicesFactory;
import com.sun.javafx.application.HostServicesDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class Controller extends Application {

    /**
     * SetOnTop copies this checkbox's state to the window. deleteAll switches it on again after
     * its dialog closes.
     */
    public CheckBox onTop = new CheckBox();
    public TextArea infoField = new TextArea();
    /**
     * Shows, in upper case, the name connectToHU cuts from the ident result.
     */
    public TextField ecuField = new TextField();
    public DatePicker datePicker = new DatePicker();
    /**
     * Lists the condition descriptions. Its selected index picks a code from serviceState for
     * argsMass slot 5.
     */
    public ChoiceBox dealerChoiceBox = new ChoiceBox();
    /**
     * Shows all ten service rows joined. writeToHU reads this text, so hand edits here are sent as
     * they stand.
     */
    public TextField argsServiceField = new TextField();
    /**
     * Shows the seven argsMass slots joined. Each field listener rebuilds it, and writeToHU reads
     * it.
     */
    public TextField argsField = new TextField();
    public TextField mileageField = new TextField();
    public TextField dealerNameField = new TextField();
    /**
     * Service row count. Its listener stores the text in argsMass slot 6, and clearBoxes reads it
     * back from there to decide how many rows get items.
     */
    public TextField numberOfServices = new TextField();
    /**
     * Lists the dealer types. Its selected index picks 1 or 0 from dealerChoiceBoxNewList for
     * argsMass slot 3.
     */
    public ChoiceBox dealerChoiceBoxNew = new ChoiceBox();
    /**
     * Holds each row's service-type box in row order, and vBox2 holds the condition boxes in the
     * same order. clearBoxes casts every child to ChoiceBox.
     */
    public VBox vBox1 = new VBox();
    public VBox vBox2 = new VBox();
    /**
     * Service-type boxes for rows 0 to 9. choiceBoxInit ties box N to entry N of serviceArgs and
     * finalServiceArgsArray.
     */
    public ChoiceBox serviceChoiceBox0 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox1 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox2 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox3 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox4 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox5 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox6 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox7 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox8 = new ChoiceBox();
    public ChoiceBox serviceChoiceBox9 = new ChoiceBox();
    /**
     * Condition boxes for rows 0 to 9. dealerChoiceBoxInit ties box N to piece 1 of row N in
     * serviceArgs.
     */
    public ChoiceBox dealerChoiceBox0 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox1 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox2 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox3 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox4 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox5 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox6 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox7 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox8 = new ChoiceBox();
    public ChoiceBox dealerChoiceBox9 = new ChoiceBox();

    /**
     * Scratch buffer for joining argsMass. Every listener empties it after use, so the next join
     * does not start with the previous result.
     */
    private String finalArgs = "";
    /**
     * Scratch buffer for joining one row's three pieces. Each row listener empties it at its end
     * for the same reason.
     */
    private String finalServiceArgs = "";
    /**
     * Code last picked by the dealer-type or condition box listener. Each call sets it before
     * reading it, so no value carries between calls.
     */
    private String selectedState;
    /**
     * Service code the current row listener picked, or empty when the box has no selection.
     */
    private String serviceSelectedState;
    /**
     * Condition code last chosen in any row. All ten condition listeners share it, and a listener
     * whose index drops to -1 reuses it unchanged.
     */
    private String serviceConditionSelectedState;
    /**
     * Text cut from the ident result between its OBJECT: and SAETZE: markers.
     */
    private String ecu;

    // Job argument slots: date, fixed 0, mileage, dealer type, dealer name, condition, number of services
    private List<String> argsMass = new ArrayList<String>(){{
        add("");
        add("0;");
        add("");
        add("1;");
        add("");
        add("0x1;");
        add("");
    }};

    /**
     * One joined string per service row, ten in all. argsServiceField shows them concatenated in
     * row order, and an empty entry adds nothing.
     */
    private List<String> finalServiceArgsArray = new ArrayList<String>(){
        {
            add("");
            add("");
            add("");
            add("");
            add("");
            add("");
            add("");
            add("");
            add("");
            add("");
        }
    };

    /**
     * Dealer-type codes, parallel to the description lists below. Index 0 gives 1 and index 1
     * gives 0, so the first item shown maps to code 1, the default held in argsMass slot 3.
     */
    private ArrayList<String> dealerChoiceBoxNewList = new ArrayList<String>(){{
        add("1");
        add("0");
    }};

    /**
     * Shown dealer-type texts. rus overwrites its entries in place from the EN or RU list, so the
     * three lists must keep the same size and order.
     */
    private ArrayList<String> dealerChoiceBoxNewListDescription = new ArrayList<String>(){{
        add("BMW dealer");
        add("Independent dealer");
    }};

    private ArrayList<String> dealerChoiceBoxNewListEN = new ArrayList<String>(){{
        add("BMW dealer");
        add("Independent dealer");
    }};

    private ArrayList<String> dealerChoiceBoxNewListRU = new ArrayList<String>(){{
        add("Дилер BMW");
        add("Независимый дилер");
    }};

    /**
     * Condition codes, parallel to serviceStateDescription. Index 2 in a condition box yields 0x3,
     * and index 0 yields the 0x1 default used by argsMass slot 5 and the row pieces.
     */
    private ArrayList<String> serviceState = new ArrayList<String>(){{
        add("0x1");
        add("0x2");
        add("0x3");
    }};

    /**
     * Shown condition texts, overwritten in place by rus from the EN or RU list below.
     */
    private ArrayList<String> serviceStateDescription = new ArrayList<String>(){{
        add("Service carried out");
        add("Carried out late");
        add("Service overdue");
    }};

    private ArrayList<String> serviceStateDescriptionEN = new ArrayList<String>(){{
        add("Service carried out");
        add("Carried out late");
        add("Service overdue");
    }};

    private ArrayList<String> serviceStateDescriptionRU = new ArrayList<String>(){{
        add("Обслуживание проведено");
        add("Выполенно с опозданием");
        add("Обслуживание просрочено");
    }};

    /**
     * Service-type codes, parallel by index to the fourteen descriptions. Index i yields i+1 only
     * up to index 5. Index 6 yields 10 and index 9 yields 100, so the index is never sent
     * directly.
     */
    private ArrayList<String> oneServiceState = new ArrayList<String>(){{
        add("1");
        add("2");
        add("3");
        add("4");
        add("5");
        add("6");
        add("10");
        add("11");
        add("12");
        add("100");
        add("20");
        add("21");
        add("32");
        add("33");
    }};

    /**
     * Russian source for oneServiceStateDescription. It must match oneServiceState in length and
     * order, or a row shows a text for the wrong code.
     */
    private ArrayList<String> oneServiceStateDescriptionRU = new ArrayList<String>(){{
        add("Моторное масло");
        add("Передние тормозные накладки");
        add("Тормозная жидкость");
        add("Микрофильтр");
        add("Рециркуляц. воздушный фильтр");
        add("Задние тормозные накладки");
        add("Свечи зажигания");
        add("Элемент воздуш. фильтра");
        add("Топливный Фильтр");
        add("Проверка автомобиля");
        add("Предпродажный осмотр");
        add("Проверка в период обкатки");
        add("Гостехосмотр");
        add("Контроль токсичн. ОГ");
    }};

    /**
     * Shown service texts. It starts equal to the English list, and rus copies the chosen language
     * into it in place.
     */
    private ArrayList<String> oneServiceStateDescription = new ArrayList<String>(){{
       add("Engine oil");
       add("Front Brake");
       add("Brake fluid");
       add("Micro-filter");
       add("Recirculating air filter");
       add("Rear Brake");
       add("Spark plugs");
       add("Air filter element");
       add("Fuel filter");
       add("Vehicle check");
       add("Pre-delivery inspection");
       add("Service - running in check");
       add("Statutory vehicle inspection");
       add("Statutory emissions test");
   }};

    private ArrayList<String> oneServiceStateDescriptionEN = new ArrayList<String>(){{
        add("Engine oil");
        add("Front Brake");
        add("Brake fluid");
        add("Micro-filter");
        add("Recirculating air filter");
        add("Rear Brake");
        add("Spark plugs");
        add("Air filter element");
        add("Fuel filter");
        add("Vehicle check");
        add("Pre-delivery inspection");
        add("Service - running in check");
        add("Statutory vehicle inspection");
        add("Statutory emissions test");
    }};

    /**
     * Pieces of row 0: the service code with a semicolon, the condition code with a semicolon, and
     * a fixed 0;0; tail. With code 1 and the default condition, the row joins to 1;0x1;0;0;.
     */
    private ArrayList<String> singleList0 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList1 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList2 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList3 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList4 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList5 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList6 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList7 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList8 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    private ArrayList<String> singleList9 = new ArrayList<String>(){{
        add("");
        add("0x1;");
        add("0;0;");
    }};

    /**
     * Holds the same ten list objects as singleList0 to singleList9, so serviceArgs.get(n).set
     * edits singleListN itself. The outer index is the row number.
     */
    private List<ArrayList<String>> serviceArgs = new ArrayList<ArrayList<String>>(){{
       add(singleList0);
       add(singleList1);
       add(singleList2);
       add(singleList3);
       add(singleList4);
       add(singleList5);
       add(singleList6);
       add(singleList7);
       add(singleList8);
       add(singleList9);
    }};

    /**
     * Row index of the listener now running. Every row listener sets it first and then reads all
     * row data through it.
     */
    private int number = 0;

    /**
     * setLang relabels these buttons and the labels below. Each needs a matching key in the
     * resource bundle.
     */
    @FXML
    private Button write;

    @FXML
    private Button delete;

    @FXML
    private Button restart;

    @FXML
    private Button connect;

    @FXML
    private Label mileage;

    @FXML
    private Label condition;

    @FXML
    private Label dealerName;

    @FXML
    private Label numberOf;

    @FXML
    private Label dateLabel;

    /**
     * rus sets its text to RU or EN, and deleteAll reads that text to pick the dialog language.
     */
    @FXML
    private ToggleButton toggle;

    /**
     * Bundle loaded by the latest setLang call. Only setLang reads it.
     */
    private ResourceBundle resourceBundle;
    private Locale locale;

    /**
     * Copies the checkbox to the window's always-on-top flag. The checkbox must sit in a scene
     * shown in a Stage, or the cast or the call on a missing scene fails.
     */
    public void SetOnTop(ActionEvent actionEvent) {
        Stage st = (Stage) onTop.getScene().getWindow();
        if (onTop.isSelected()) {
            st.setAlwaysOnTop(true);
        } else {
            st.setAlwaysOnTop(false);
        }
    }

    /**
     * Switches the language to match the toggle. It copies the chosen texts into the three shown
     * lists, refills both main boxes and resets the rows. The code lists are never touched, so a
     * given index still maps to the same code in either language.
     */
    public void rus() {
        if (toggle.isSelected()) {
            toggle.setText("RU");
            setLang("ru");
            // The copy is done in place, so the shown lists stay the same objects that clearBoxes
            // and later refills read. The loop runs over the shown list's size, so each source
            // list must be at least that long.
            for (int i = 0; i < oneServiceStateDescription.size(); i++) {
                oneServiceStateDescription.set(i, oneServiceStateDescriptionRU.get(i));
            }
            for (int i = 0; i < serviceStateDescription.size(); i++) {
                serviceStateDescription.set(i, serviceStateDescriptionRU.get(i));
            }
            for (int i = 0; i < dealerChoiceBoxNewListDescription.size(); i++) {
                dealerChoiceBoxNewListDescription.set(i, dealerChoiceBoxNewListRU.get(i));
            }
            // Refilling and then selecting index 0 can move the index. Where it moves, the
            // listeners from connectToHU or test write 0x1; to slot 5 and 1; to slot 3.
            dealerChoiceBox.setItems(FXCollections.observableArrayList(serviceStateDescription));
            dealerChoiceBoxNew.setItems(FXCollections.observableArrayList(dealerChoiceBoxNewListDescription));
            dealerChoiceBoxNew.getSelectionModel().select(0);
            dealerChoiceBox.getSelectionModel().select(0);
            // Every row is rebuilt with the new language texts, so any service or condition choice
            // made in a row is lost.
            clearBoxes();
        } else {
            toggle.setText("EN");
            setLang("en");
            for (int i = 0; i < oneServiceStateDescription.size(); i++) {
                oneServiceStateDescription.set(i, oneServiceStateDescriptionEN.get(i));
            }
            for (int i = 0; i < serviceStateDescription.size(); i++) {
                serviceStateDescription.set(i, serviceStateDescriptionEN.get(i));
            }
            for (int i = 0; i < dealerChoiceBoxNewListDescription.size(); i++) {
                dealerChoiceBoxNewListDescription.set(i, dealerChoiceBoxNewListEN.get(i));
            }
            dealerChoiceBox.setItems(FXCollections.observableArrayList(serviceStateDescription));
            dealerChoiceBoxNew.setItems(FXCollections.observableArrayList(dealerChoiceBoxNewListDescription));
            dealerChoiceBox.getSelectionModel().select(0);
            dealerChoiceBoxNew.getSelectionModel().select(0);
            clearBoxes();
        }
    }

    /**
     * Resets the row choice boxes. It empties every box in both VBoxes, then fills only the first
     * N, where N is the service count held in argsMass slot 6. Every child of vBox1 and vBox2 must
     * be a ChoiceBox, or the casts fail. Text that is no count, such as "" or "a", fills no row, and
     * N is capped at the child count of the VBoxes.
     */
    private void clearBoxes() {
        List<Node> list1 = vBox1.getChildren();
        for (int i = 0; i < list1.size(); i++) {
            ChoiceBox choiceBox = (ChoiceBox) list1.get(i);
            choiceBox.setItems(FXCollections.observableArrayList());
        }
        List<Node> list2 = vBox2.getChildren();
        for (int i = 0; i < list2.size(); i++) {
            ChoiceBox choiceBox = (ChoiceBox) list2.get(i);
            choiceBox.setItems(FXCollections.observableArrayList());
        }
        // Slot 6 holds the count with its trailing semicolon. For example, 3; becomes 3, and an
        // empty count becomes an empty string.
        String count = argsMass.get(6).replace(";","");
        // Allowing at most nine digits keeps parseInt inside int range. 999999999 parses, while a
        // ten-digit text fills no row. With count 25 and ten children, rows is 10. vBox2 needs at
        // least that many children too, since only vBox1 caps the count.
        int rows = count.matches("\\d{1,9}") ? Math.min(Integer.parseInt(count), list1.size()) : 0;
        for (int i = 0; i < rows; i++) {
            ChoiceBox choiceBox = (ChoiceBox) list1.get(i);
            choiceBox.setItems(FXCollections.observableArrayList(oneServiceStateDescription));
        }
        for (int i = 0; i < rows; i++) {
            ChoiceBox choiceBox = (ChoiceBox) list2.get(i);
            choiceBox.setItems(FXCollections.observableArrayList(serviceStateDescription));
        }
        // Picks the first condition in every condition box. In the rows just filled, this sets
        // condition 0x1 and fires any selection listener attached to those boxes.
        for (int i = 0; i < list2.size(); i++) {
            ChoiceBox choiceBox = (ChoiceBox) list2.get(i);
            choiceBox.getSelectionModel().select(0);
        }
    }

    /**
     * Loads bundles.Locale for the language code and relabels nine controls. A missing bundle or
     * key throws MissingResourceException, and the labels after that key keep their old text.
     */
    private void setLang(String lang){
        locale = new Locale(lang);
        resourceBundle = ResourceBundle.getBundle("bundles.Locale", locale);
        write.setText(resourceBundle.getString("button.Write"));
        delete.setText(resourceBundle.getString("button.Delete"));
        restart.setText(resourceBundle.getString("button.Restart"));
        connect.setText(resourceBundle.getString("button.Connect"));
        mileage.setText(resourceBundle.getString("label.Mileage"));
        condition.setText(resourceBundle.getString("label.Condition"));
        dealerName.setText(resourceBundle.getString("label.DealerName"));
        numberOf.setText(resourceBundle.getString("label.NumberOf"));
        dateLabel.setText(resourceBundle.getString("label.Date"));
    }

    /**
     * Cuts the field back to its first maxLength characters on each change. The setText call fires
     * the listener again with the shorter text, which passes the check, so it goes no further.
     * With maxLength 6, typing 1234567 leaves 123456, and pasting a longer text keeps its first
     * six characters.
     */
    public static void addTextLimiter(TextField tf, final int maxLength) {
        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> ov, final String oldValue, final String newValue) {
                if (tf.getText().length() > maxLength) {
                    String s = tf.getText().substring(0, maxLength);
                    tf.setText(s);
                }
            }
        });
    }

    /**
     * Empties the six inputs and both argument displays. Once the listeners exist, each change
     * fires them. Slots 0, 2, 4 and 6 then hold a bare semicolon, and the count listener resets
     * the rows. The last two calls then empty the displays those listeners just rebuilt.
     */
    public void clearFields(){
        mileageField.setText("");
        dealerNameField.setText("");
        datePicker.getEditor().setText("");
        numberOfServices.setText("");
        argsField.setText("");
        argsServiceField.setText("");
    }

    /**
     * Runs the ident job, then wires the form. The form wiring happens only if the job succeeds.
     * On ApiCallFailedException, only the error code and text reach infoField, and apiEnd still
     * runs in finally.
     */
    public void connectToHU() {
        // On the first call no listeners exist yet, so only the texts are emptied. On later calls,
        // the listeners attached earlier fire as well.
        clearFields();
        StringBuilder ediabasBuffer = new StringBuilder();
        try
        {
            Ediabas.apiInit();
            Ediabas.apiJob("G_MMI","ident","","");
            ediabasBuffer.append(Ediabas.getResult().toString());
            infoField.setText(String.valueOf(ediabasBuffer));
            // Takes the text between OBJECT: and SAETZE: and trims it. For example, OBJECT: abc
            // SAETZE: gives abc, shown as ABC. Both markers must be present, with OBJECT: first,
            // or substring throws a StringIndexOutOfBoundsException that the catch below does not
            // cover.
            ecu = ediabasBuffer.substring(ediabasBuffer.indexOf("OBJECT:") + "OBJECT:".length(), ediabasBuffer.indexOf("SAETZE:")).trim();
            ecuField.setText(ecu.toUpperCase());
            // The items are set before the listeners below are attached, so these first selections
            // write nothing to argsMass. Slots 3 and 5 keep their defaults 1; and 0x1;, which
            // match index 0 of each list.
            dealerChoiceBox.setItems(FXCollections.observableArrayList(serviceStateDescription));
            dealerChoiceBoxNew.setItems(FXCollections.observableArrayList(dealerChoiceBoxNewListDescription));
            dealerChoiceBox.getSelectionModel().select(0);
            dealerChoiceBoxNew.getSelectionModel().select(0);

            // Mileage is limited to six characters and the dealer name to seven. These limiters
            // are attached before the listeners that copy the text into argsMass.
            addTextLimiter(mileageField, 6);
            addTextLimiter(dealerNameField, 7);

            datePicker.getEditor().textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // Any of . / : or , becomes a semicolon, and one more semicolon is appended.
                    // For example, 1.2.3 gives 1;2;3;, and an empty editor leaves a lone semicolon
                    // in slot 0.
                    argsMass.set(0,datePicker.getEditor().getText().replace(".",";").replace("/",";")
                           .replace(":",";").replace(",",";")+";");
                    // Empty slots add nothing to the join. With only mileage 15000 entered so far,
                    // argsField reads 0;15000;1;0x1;.
                    for (String string : argsMass) {
                        finalArgs = finalArgs + string;
                    }
                    argsField.setText(finalArgs);
                    finalArgs = "";
                }
            });

            mileageField.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // The text goes in as typed, with a semicolon appended. Nothing here checks
                    // that it is numeric.
                    argsMass.set(2,mileageField.getText() + ";");
                    for (String string : argsMass) {
                        finalArgs = finalArgs + string;
                    }
                    argsField.setText(finalArgs);
                    finalArgs = "";
                }
            });

            dealerNameField.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    argsMass.set(4,dealerNameField.getText() + ";");
                    for (String string : argsMass) {
                        finalArgs = finalArgs + string;
                    }
                    argsField.setText(finalArgs);
                    finalArgs = "";
                }
            });

            // Replacing or clearing the items can move the index to -1, which has no code, so the
            // slot is left as it is.
            dealerChoiceBoxNew.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
                if (newValue.intValue() < 0) return;
                // Index 0 stores code 1 and index 1 stores code 0.
                selectedState = dealerChoiceBoxNewList.get(newValue.intValue());
                argsMass.set(3,selectedState + ";");
                for (String string : argsMass) {
                    finalArgs = finalArgs + string;
                }
                argsField.setText(finalArgs);
                finalArgs = "";
            });

            dealerChoiceBox.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
                if (newValue.intValue() < 0) return;
                // The index reads serviceState, so index 1 writes 0x2; to slot 5.
                selectedState = serviceState.get(newValue.intValue());
                argsMass.set(5,selectedState + ";");
                for (String string : argsMass) {
                    finalArgs = finalArgs + string;
                }
                argsField.setText(finalArgs);
                finalArgs = "";
            });

            numberOfServices.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // The count is stored before clearBoxes runs, because clearBoxes reads it back
                    // from slot 6.
                    argsMass.set(6, numberOfServices.getText() + ";");
                    for (String string : argsMass) {
                        finalArgs = finalArgs + string;
                    }
                    argsField.setText(finalArgs);
                    finalArgs = "";
                    // The rows are rebuilt first and their strings wiped afterwards. Emptying the
                    // boxes fires the row listeners, which write into finalServiceArgsArray, so
                    // the wipe must come last to leave every row empty.
                    clearBoxes();
                    argsServiceField.setText("");
                    for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                        finalServiceArgsArray.set(i, "");
                    }
                }
            });

            // The row listeners are attached last, once the row boxes' items are set up by the
            // count listener.
            choiceBoxInit();
            dealerChoiceBoxInit();
            // Emptied after wiring, so argsField stays blank, and sends no main slots, until one
            // of the listened fields changes again.
            argsField.setText("");
        }
        catch (ApiCallFailedException e)
        {
            // The error code and text replace the shown result, and the form is left unwired.
            infoField.setText(Ediabas.apiErrorCode() + ": " + Ediabas.apiErrorText());
        }
        finally
        {
            // Runs whether the job succeeded or threw, so each call ends the session it opened
            // with apiInit.
            Ediabas.apiEnd();
        }
    }

    /**
     * Wires the same form as connectToHU without opening an Ediabas session. Here the date
     * listener converts only dots, no text limiters are attached, and the count listener repeats
     * the clearBoxes steps inline before wiping the row strings.
     */
    public void test() {
        dealerChoiceBox.setItems(FXCollections.observableArrayList(serviceStateDescription));
        dealerChoiceBoxNew.setItems(FXCollections.observableArrayList(dealerChoiceBoxNewListDescription));
        dealerChoiceBox.getSelectionModel().select(0);
        dealerChoiceBoxNew.getSelectionModel().select(0);

        datePicker.getEditor().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only dots become separators, so 1.2.3 gives 1;2;3; while 1/2/3 stays as 1/2/3;.
                argsMass.set(0,datePicker.getEditor().getText().replace(".",";")+";");
                for (String string : argsMass) {
                    finalArgs = finalArgs + string;
                }
                argsField.setText(finalArgs);
                finalArgs = "";
            }
        });

        mileageField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                argsMass.set(2,mileageField.getText() + ";");
                for (String string : argsMass) {
                    finalArgs = finalArgs + string;
                }
                argsField.setText(finalArgs);
                finalArgs = "";
            }
        });

        dealerChoiceBoxNew.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            if (newValue.intValue() < 0) return;
            selectedState = dealerChoiceBoxNewList.get(newValue.intValue());
            argsMass.set(3,selectedState + ";");
            for (String string : argsMass) {
                finalArgs = finalArgs + string;
            }
            argsField.setText(finalArgs);
            finalArgs = "";
        });

        dealerNameField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                argsMass.set(4,dealerNameField.getText() + ";");
                for (String string : argsMass) {
                    finalArgs = finalArgs + string;
                }
                argsField.setText(finalArgs);
                finalArgs = "";
            }
        });

        dealerChoiceBox.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            if (newValue.intValue() < 0) return;
            selectedState = serviceState.get(newValue.intValue());
            argsMass.set(5,selectedState + ";");
            for (String string : argsMass) {
                finalArgs = finalArgs + string;
            }
            argsField.setText(finalArgs);
            finalArgs = "";
        });

        numberOfServices.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                argsMass.set(6,numberOfServices.getText() + ";");
                for (String string : argsMass) {
                    finalArgs = finalArgs + string;
                }
                argsField.setText(finalArgs);
                finalArgs = "";
                List<Node> list1 = vBox1.getChildren();
                for (int i = 0; i < list1.size(); i++) {
                    ChoiceBox choiceBox = (ChoiceBox) list1.get(i);
                    choiceBox.setItems(FXCollections.observableArrayList());
                }
                List<Node> list2 = vBox2.getChildren();
                for (int i = 0; i < list2.size(); i++) {
                    ChoiceBox choiceBox = (ChoiceBox) list2.get(i);
                    choiceBox.setItems(FXCollections.observableArrayList());
                }
                // Same count parsing and cap as clearBoxes: nine digits at most, and capped at the
                // number of vBox1 children.
                String count = argsMass.get(6).replace(";","");
                int rows = count.matches("\\d{1,9}") ? Math.min(Integer.parseInt(count), list1.size()) : 0;
                for (int i = 0; i < rows; i++) {
                    ChoiceBox choiceBox = (ChoiceBox) list1.get(i);
                    choiceBox.setItems(FXCollections.observableArrayList(oneServiceStateDescription));
                }
                for (int i = 0; i < rows; i++) {
                    ChoiceBox choiceBox = (ChoiceBox) list2.get(i);
                    choiceBox.setItems(FXCollections.observableArrayList(serviceStateDescription));
                }
                for (int i = 0; i < list2.size(); i++) {
                    ChoiceBox choiceBox = (ChoiceBox) list2.get(i);
                    choiceBox.getSelectionModel().select(0);
                }
                // Wiped after the boxes are emptied, because the row listeners fired by that
                // emptying write into these entries.
                argsServiceField.setText("");
                for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                    finalServiceArgsArray.set(i, "");
                }
            }
        });

        // Row listeners are attached the same way as in connectToHU. argsField is not emptied
        // afterwards here.
        choiceBoxInit();
        dealerChoiceBoxInit();
    }

    /**
     * Adds one listener per service-type box. Each sets the row's code piece [0] to "code;" using
     * the selected index into oneServiceState, rebuilds that row's string, then shows all ten rows
     * joined. Items cleared by clearBoxes() make the selected index -1, which counts as an empty
     * code.
     */
    public void choiceBoxInit() {
        serviceChoiceBox0.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            // The steps below use number rather than a literal, so it must be set before anything
            // else.
            number = 0;
            // An index of -1 comes from emptied items and counts as no code. Index 3 gives code 4.
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            // Restores row 0's pieces to their defaults: no service code, condition 0x1, and the
            // 0;0; tail.
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0,"");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                // Only piece 0 changes, so the condition piece set by the row's condition box is
                // kept. For example, code 10 with condition 0x2 joins to 10;0x2;0;0;.
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            // The row string is stored here even on the reset path, so an emptied row stores its
            // joined defaults, 0x1;0;0;.
            finalServiceArgsArray.set(number, finalServiceArgs);
            // The display is rebuilt from all ten entries in row order, so every row keeps its
            // place whichever box changed.
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            // Emptied so the next row listener joins its pieces from a blank start.
            finalServiceArgs = "";
        });
        // Row 1, with the same steps as row 0.
        serviceChoiceBox1.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 1;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0,"");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        serviceChoiceBox2.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 2;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0, "");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        serviceChoiceBox3.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 3;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0, "");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        serviceChoiceBox4.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 4;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0, "");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        serviceChoiceBox5.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 5;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0, "");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        serviceChoiceBox6.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 6;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0, "");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        serviceChoiceBox7.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 7;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0, "");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        serviceChoiceBox8.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 8;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0, "");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        // Row 9, the last entry of serviceArgs and finalServiceArgsArray.
        serviceChoiceBox9.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 9;
            serviceSelectedState = newValue.intValue() < 0 ? "" : oneServiceState.get(newValue.intValue());
            if (serviceSelectedState.equals("")) {
                finalServiceArgsArray.set(number, "");
                serviceArgs.get(number).set(0, "");
                serviceArgs.get(number).set(1,"0x1;");
                serviceArgs.get(number).set(2,"0;0;");
                serviceChoiceBox3.getSelectionModel().select(0);
            }
            else {
                serviceArgs.get(number).set(0, serviceSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
    }

    /**
     * Adds one listener per condition box. Each puts the selected serviceState code, with a
     * semicolon, into piece 1 of its row, rebuilds that row's string and shows all rows joined.
     * serviceConditionSelectedState is one field for all ten rows, so a box whose index drops to
     * -1 reuses the code last picked in any row.
     */
    public void dealerChoiceBoxInit() {
        dealerChoiceBox0.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 0;
            // An index of -1 skips the lookup, keeping the previous value.
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            // An empty code clears the piece. The serviceState entries shown are all non-empty.
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                // Index 2 writes 0x3;, so row 0 with code 1 joins to 1;0x3;0;0;.
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            // The row string is stored even if the row's service box has no selection. A condition
            // alone gives a row such as 0x2;0;0;.
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        // Row 1, with the same steps as row 0.
        dealerChoiceBox1.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 1;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        dealerChoiceBox2.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 2;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        dealerChoiceBox3.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 3;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        dealerChoiceBox4.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 4;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        dealerChoiceBox5.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 5;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        dealerChoiceBox6.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 6;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        dealerChoiceBox7.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 7;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        dealerChoiceBox8.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 8;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
        // Row 9. Like the others, it keeps the shared condition code when its index is -1.
        dealerChoiceBox9.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue)->{
            number = 9;
            if(newValue.intValue() >= 0) {
                serviceConditionSelectedState = serviceState.get(newValue.intValue());
            }
            if (serviceConditionSelectedState.equals("")) {
                serviceArgs.get(number).set(1,"");
            }
            else {
                serviceArgs.get(number).set(1, serviceConditionSelectedState + ";");
            }
            for(String str: serviceArgs.get(number)) {
                finalServiceArgs = finalServiceArgs + str;
            }
            finalServiceArgsArray.set(number, finalServiceArgs);
            argsServiceField.setText("");
            for (int i = 0; i < finalServiceArgsArray.size(); i++) {
                argsServiceField.appendText(finalServiceArgsArray.get(i));
            }
            finalServiceArgs = "";
        });
    }

    /**
     * Runs the reset job with no arguments and shows the result as text. On ApiCallFailedException
     * the error code and text are shown instead, and apiEnd runs in every case.
     */
    public void restartHU() {
        StringBuilder ediabasBuffer = new StringBuilder();
        try
        {
            Ediabas.apiInit();
            Ediabas.apiJob("G_MMI","STEUERGERAETE_RESET","","");
            ediabasBuffer.append(Ediabas.getResult().toString());
            infoField.setText(String.valueOf(ediabasBuffer));
        }
        catch (ApiCallFailedException e)
        {
            infoField.setText(Ediabas.apiErrorCode() + ": " + Ediabas.apiErrorText());
        }
        finally
        {
            Ediabas.apiEnd();
        }
    }

    /**
     * Sends argsField and argsServiceField joined as the argument of the add-history job. Each is
     * trimmed, and one trailing semicolon is dropped. For example, 0;15000;1;0x1; and 1;0x1;0;0;
     * become 0;15000;1;0x1;1;0x1;0;0. Whatever the two fields show is sent, including hand edits.
     */
    public void writeToHU() {
        StringBuilder ediabasBuffer = new StringBuilder();
        String argsToWrite = argsField.getText().trim() + argsServiceField.getText().trim();
        // The isEmpty check prevents charAt(-1) when both fields are blank. In that case an empty
        // argument is sent.
        if(!argsToWrite.isEmpty() && argsToWrite.charAt(argsToWrite.length()-1) == ';') {
            argsToWrite = argsToWrite.substring(0, argsToWrite.length()-1);
        }
        // Writes the exact argument string to standard output before the job runs.
        System.out.println(argsToWrite);
        try
        {
            Ediabas.apiInit();
            Ediabas.apiJob("G_MMI","STEUERN_SERVICEHISTORY_ADD",argsToWrite,"");
            ediabasBuffer.append(Ediabas.getResult().toString());
            // The job result is shown as text. An error from apiJob goes to the catch below
            // instead.
            infoField.setText(String.valueOf(ediabasBuffer));
        }
        catch (ApiCallFailedException e)
        {
            infoField.setText(Ediabas.apiErrorCode() + ": " + Ediabas.apiErrorText());
        }
        finally
        {
            Ediabas.apiEnd();
        }
    }

    /**
     * Asks for confirmation in the language shown on the toggle, and runs the erase job only when
     * the dialog returns Yes.
     */
    public void deleteAll() {
        String message = "";
        // Any toggle text other than RU gives the English message.
        if (toggle.getText().equals("RU")) {
            message = "Вы точно хотите удалить всю сервисную историю из HU?";
        }
        else {
            message = "Are you sure you want to remove all service history from HU";
        }
        // Always-on-top is switched off while the dialog is open. Afterwards it is switched on,
        // whatever it was before.
        Stage st = (Stage) onTop.getScene().getWindow();
        st.setAlwaysOnTop(false);
        onTop.setSelected(false);
        FxDialogs dialogs = new FxDialogs();
        // The answer is compared with the Yes label passed in. Any other result, including No,
        // skips the erase.
        if (dialogs.showConfirm("Warning!", message, "Yes","No").equals("Yes")) {
            StringBuilder ediabasBuffer = new StringBuilder();
            try
            {
                Ediabas.apiInit();
                // Runs with no arguments. The result or error text goes to infoField, and apiEnd
                // runs in every case.
                Ediabas.apiJob("G_MMI","STEUERN_SERVICEHISTORY_ERASE","","");
                ediabasBuffer.append(Ediabas.getResult().toString());
                infoField.setText(String.valueOf(ediabasBuffer));
            }
            catch (ApiCallFailedException e)
            {
                infoField.setText(Ediabas.apiErrorCode() + ": " + Ediabas.apiErrorText());
            }
            finally
            {
                Ediabas.apiEnd();
            }
        }
        // Runs whether or not the erase happened, and leaves both the window flag and the checkbox
        // on.
        st.setAlwaysOnTop(true);
        onTop.setSelected(true);
    }

    /**
     * Opens a fixed web page through the host services bound to this Application object.
     */
    public void bmwLinkPressed(){
        HostServicesDelegate hostServices = HostServicesFactory.getInstance(this);
        String url = "http://carforum.example/board/";
        hostServices.showDocument(url);
    }

    /**
     * Empty, so launching this class as an application builds no stage of its own.
     */
    @Override
    public void start(Stage primaryStage) throws Exception {

    }
}
