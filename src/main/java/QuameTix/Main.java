/*
 * Starts the JavaFX application by loading the form from quametixGUI.fxml and showing it in a window
 * of fixed initial size.
 */
package QuameTix;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception{
        // The resource is resolved relative to this class's package, so the FXML file must sit
        // beside it.
        Parent root = FXMLLoader.load(getClass().getResource("quametixGUI.fxml"));
        primaryStage.setScene(new Scene(root, 350, 170));
        primaryStage.setTitle("PasswordGenerator");
        primaryStage.show();
    }


    public static void main(String[] args) {
        launch(args);
    }
}
