/*
 * Drives the real form: loads quametixGUI.fxml as Main does, shows it, and fires its controls on the
 * JavaFX thread as a user would, then reads the fields and the Controller's state.
 */
package QuameTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test gets a fresh form from showForm and runs all UI work through fx, so controls are only
 * touched on the JavaFX thread.
 */
class ControllerTest {

    static {
        // Platform.startup may be called only once per JVM, so it sits in the static initializer,
        // which runs once however many tests there are.
        Platform.startup(() -> {});
        // Without this, closing the last open window could end the JavaFX platform, and later
        // runLater calls would never run.
        Platform.setImplicitExit(false);
    }

    /**
     * Written on the JavaFX thread in showForm and read by the test thread; the latch in fx orders
     * the write before the read.
     */
    Controller c;

    /** Runs the action on the JavaFX thread and waits for it, passing on what it throws. */
    static void fx(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda hand back a throwable, since it cannot assign a
        // local variable.
        Throwable[] error = new Throwable[1];
        Platform.runLater(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                error[0] = t;
            }
            done.countDown();
        });
        try {
            // Fails the test rather than hanging if the queued action does not finish within 20
            // seconds.
            assertTrue(done.await(20, TimeUnit.SECONDS), "JavaFX thread timed out");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (error[0] != null) {
            // Rethrows on the test thread, so a failed assertion made on the JavaFX thread still
            // fails the test.
            throw new AssertionError(error[0]);
        }
    }

    @BeforeEach
    void showForm() {
        fx(() -> {
            try {
                // Resolving through Main.class looks the file up relative to Main's package.
                FXMLLoader loader = new FXMLLoader(Main.class.getResource("quametixGUI.fxml"));
                Parent root = loader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root, 350, 170));
                stage.show();
                // The controller exists only after load, so it is read last.
                c = loader.getController();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Sets the length and options as a user would, then presses Generieren. */
    void generate(String length, boolean numeric, boolean special) {
        fx(() -> {
            c.tb_pwLength.setText(length);
            // fire toggles the box and runs its action handlers as a click does; it is only called
            // when the state differs, so the box ends as requested.
            if (c.cb_numeric.isSelected() != numeric) {
                c.cb_numeric.fire();
            }
            if (c.cb_specialChars.isSelected() != special) {
                c.cb_specialChars.fire();
            }
            // If the handler opens an AlertBox, showAndWait blocks here in a nested event loop, so
            // fx does not return until the alert is closed.
            c.btn_generate.fire();
        });
    }

    /**
     * Presses Generieren and closes each alert it opens with its OK button, returning
     * "title: message" of each; a poller queued before the click runs inside the alert's own
     * event loop.
     */
    List<String> generateAndCloseAlerts(String length, boolean numeric, boolean special) {
        List<String> alerts = new ArrayList<>();
        boolean[] finished = {false};
        Runnable closer = new Runnable() {
            @Override
            public void run() {
                // Copies the window list because firing OK closes a window and changes the live
                // list.
                for (Window w : new ArrayList<>(Window.getWindows())) {
                    // Only alerts are application-modal; the form's own stage keeps the default
                    // modality, so it is skipped.
                    if (w instanceof Stage s && s.getModality() == Modality.APPLICATION_MODAL) {
                        alerts.add(s.getTitle() + ": " + ((Label) s.getScene().lookup(".label")).getText());
                        ((Button) s.getScene().lookup(".button")).fire();
                    }
                }
                if (!finished[0]) {
                    // Requeues itself so it keeps polling until finished is set, including inside
                    // the nested loop of showAndWait.
                    Platform.runLater(this);
                }
            }
        };
        Platform.runLater(closer);
        generate(length, numeric, special);
        // Set on the JavaFX thread after generate returns, so the poller reads it without a race
        // and stops requeueing on its next run.
        fx(() -> finished[0] = true);
        return alerts;
    }

    @Test
    void generatesMaskedPasswordOfGivenLength() {
        generate("12", true, true);
        assertEquals(12, c.passwordPlain.length());
        fx(() -> assertEquals("************", c.tb_pwVisible.getText()));
    }

    @Test
    void passwordsKeepCapsAndNoAdjacentRepeats() {
        // Both options off is left out because it yields an alert, not a password.
        boolean[][] options = {{true, true}, {true, false}, {false, true}};
        for (boolean[] o : options) {
            for (int length : new int[]{4, 12}) {
                // Example: length 4 gives 4 / 5 = 0, raised to a cap of 1; length 12 gives a cap
                // of 2.
                int cap = Math.max(1, length / 5);
                // Output is random, so each case is repeated to make a broken rule likely to show
                // up.
                for (int run = 0; run < 100; run++) {
                    generate(String.valueOf(length), o[0], o[1]);
                    String pw = c.passwordPlain;
                    assertEquals(length, pw.length(), pw);
                    long digits = pw.chars().filter(Character::isDigit).count();
                    long special = pw.chars().filter(ch -> c.specialChars.indexOf(ch) >= 0).count();
                    assertTrue(digits <= cap && special <= cap, pw);
                    assertTrue(o[0] || digits == 0, pw);
                    assertTrue(o[1] || special == 0, pw);
                    for (int i = 1; i < length; i++) {
                        char a = pw.charAt(i - 1);
                        char b = pw.charAt(i);
                        // No character may equal its neighbour, and no two digits or two special
                        // characters may sit side by side.
                        assertFalse(a == b || Character.isDigit(a) && Character.isDigit(b)
                                || c.specialChars.indexOf(a) >= 0 && c.specialChars.indexOf(b) >= 0, pw);
                    }
                }
            }
        }
    }

    @Test
    void plainTextToggleShowsPasswordOrMask() {
        generate("12", true, true);
        fx(() -> {
            // Assumes plain view starts off; the first press shows the text, the second restores
            // the mask.
            c.cb_plain.fire();
            assertEquals(c.passwordPlain, c.tb_pwVisible.getText());
            c.cb_plain.fire();
            assertEquals("************", c.tb_pwVisible.getText());
        });
    }

    @Test
    void specialCharsCheckboxTogglesSetField() {
        fx(() -> {
            // The field starts disabled because the special-character box starts unchecked.
            assertTrue(c.tb_specialChars.isDisabled());
            c.cb_specialChars.fire();
            assertFalse(c.tb_specialChars.isDisabled());
            c.cb_specialChars.fire();
            assertTrue(c.tb_specialChars.isDisabled());
        });
    }

    /** Replaces the text of the special-character field and releases a key in it, as typing does. */
    void editSet(String text) {
        fx(() -> {
            c.tb_specialChars.setText(text);
            // setText alone fires no key event, so a handler on key release would not run without
            // this.
            c.tb_specialChars.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.UNDEFINED,
                    false, false, false, false));
        });
    }

    @Test
    void editedSetIsUsedByNextPassword() {
        editSet("#");
        boolean used = false;
        for (int run = 0; run < 20; run++) {
            // With digits off and "#" as the only special character, every non-letter must be '#'.
            generate("12", false, true);
            assertTrue(c.passwordPlain.chars().filter(ch -> !Character.isLetter(ch)).allMatch(ch -> ch == '#'),
                    c.passwordPlain);
            used |= c.passwordPlain.contains("#");
        }
        // Over 20 runs of length 12 at least one '#' must appear, showing the edited set is really
        // used.
        assertTrue(used);
        editSet("");
        generate("12", true, true);
        // An empty set yields no special characters even with the box checked.
        assertTrue(c.passwordPlain.matches("[a-zA-Z0-9]{12}"), c.passwordPlain);
    }

    @Test
    void copyPutsPlainPasswordOnClipboard() {
        generate("12", true, true);
        fx(() -> {
            c.btn_clipboard.fire();
            // The clipboard gets the real password, not the asterisks shown in the field.
            assertEquals(c.passwordPlain, Clipboard.getSystemClipboard().getString());
        });
    }

    @Test
    void mistakesShowAlertsAndNoPassword() {
        String lengthAlert = "Fehler!: Keine Laenge fuer das Passwort gewaehlt oder Laenge = 0.";
        String createAlert = "Fehler!: Fehler beim erstellen des Passwortes!";
        // Each bad input must open exactly one alert; an empty length and "0" give the same
        // message.
        assertEquals(List.of(lengthAlert), generateAndCloseAlerts("", true, true));
        assertEquals(List.of(lengthAlert), generateAndCloseAlerts("0", true, true));
        assertEquals(List.of(createAlert), generateAndCloseAlerts("12", false, false));
        // After only failed attempts the password field stays empty.
        fx(() -> assertEquals("", c.tb_pwVisible.getText()));
    }
}
