/*
 * JavaFX entry point: main calls launch, which calls start; start sets the window icon, loads the
 * FXML layout with an English resource bundle and shows it in a 640 by 480 scene.
 */
package sample;

import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception{
        Image ico = new Image(String.valueOf(Main.class.getResource("BMW_Service_History.png")));
        primaryStage.getIcons().add(ico);
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/sample/sample.fxml"));
        // The bundle must be set before load so that resource keys in the FXML resolve.
        fxmlLoader.setResources(ResourceBundle.getBundle("bundles.Locale",new Locale("en")));
        Parent root = fxmlLoader.load();
        primaryStage.setTitle("HU-ServiceManager ver. 0.2 beta by DEVSITE.EXAMPLE");
        primaryStage.setScene(new Scene(root, 640, 480));
        primaryStage.show();
    }


    public static void main(String[] args) {
        // launch creates the Application instance and calls start on the JavaFX thread.
        launch(args);
    }
}
