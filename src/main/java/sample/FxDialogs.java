package sample;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/**
 * Modal JavaFX dialogs. showConfirm offers one button per option and returns the text of the
 * option chosen; closing the dialog answers like the last option.
 */
public class FxDialogs {

    public String showConfirm(String title, String message, String... options) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        List<ButtonType> buttons = new ArrayList<ButtonType>();
        for (int i = 0; i < options.length; i++) {
            // The last option is the cancel button, so closing the window chooses it.
            buttons.add(new ButtonType(options[i], i == options.length - 1
                    ? ButtonBar.ButtonData.CANCEL_CLOSE : ButtonBar.ButtonData.OTHER));
        }
        // setAll drops the alert's default buttons, so only the given options are shown.
        alert.getButtonTypes().setAll(buttons);
        // Closing the window gives an empty result, which falls back to the last option; at least
        // one option is needed.
        return alert.showAndWait().orElse(buttons.get(buttons.size() - 1)).getText();
    }
}
