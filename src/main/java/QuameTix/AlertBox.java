/*
 * Shows an error message in a small modal window; display returns only after the user closes it.
 */
package QuameTix;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class AlertBox {

    public static void display(String title, String message) {
        Stage window = new Stage();
        window.initModality(Modality.APPLICATION_MODAL);
        window.setTitle(title);

        Label label = new Label(message);
        Button btn_close = new Button("OK");
        btn_close.setOnAction(e -> window.close());

        VBox layout = new VBox(10, label, btn_close);
        layout.setAlignment(Pos.CENTER);
        layout.setStyle("-fx-padding: 10;");
        window.setScene(new Scene(layout));
        window.showAndWait();
    }
}
