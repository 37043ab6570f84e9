/*
 * Generates random passwords for a small JavaFX form and shows them either in plain text or masked
 * with asterisks. generatePassword reads and validates the length field, then calls createPW,
 * which builds the password one character at a time from the letter, digit and special-character
 * arrays that initialize prepares. passwordPlain and passwordHidden are kept as fields so
 * switchBetweenPlainAndHidden and copyToClipboard can reuse the last result without generating a
 * new one. The special-character set can be replaced at runtime from its text field, which updates
 * both the string and its split array.
 */
package QuameTix;

import java.net.URL;
import java.security.SecureRandom;
import java.util.Random;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

public class Controller implements Initializable {

    String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String numbers = "0123456789";
    /**
     * Default special-character set; createPW also uses this string to test whether the previous
     * character was special, so edits made through copyTextToSpecialCharsString change that test
     * too.
     */
    String specialChars = "!$%&/()=?<>.,-_";
    /**
     * Arrays of one-character strings built from the strings above; they stay null until
     * initialize runs, and createPW indexes into them.
     */
    String arrAlphabet[];
    String arrNumbers[];
    String arrSpecial[];
    /**
     * Last generated password and its asterisk mask of equal length; both are reset at the start
     * of each generatePassword call.
     */
    String passwordPlain = "";
    String passwordHidden = "";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // split("") turns each string into an array of one-character strings, e.g. "012" becomes
        // ["0","1","2"], so a random index picks one character.
        arrAlphabet = alphabet.split("");
        arrNumbers = numbers.split("");
        arrSpecial = specialChars.split("");
        tb_specialChars.setText(specialChars);
        // The special-character field is editable only while its checkbox is selected;
        // toggleSpecialCharsTextfield keeps this in sync afterwards.
        tb_specialChars.setDisable(!cb_specialChars.isSelected());
    }

    public Button btn_clipboard;
    public Button btn_generate;
    public TextField tb_pwLength;
    public TextField tb_pwVisible;
    public TextField tb_specialChars;
    public CheckBox cb_plain;
    public CheckBox cb_specialChars;
    public CheckBox cb_numeric;

    public void generatePassword() {
        passwordPlain = "";
        passwordHidden = "";
        int length;
        // Empty or non-numeric input makes parseInt throw and lands in the catch, which shows the
        // alert and leaves both password fields empty.
        try {
            length = Integer.parseInt(tb_pwLength.getText());
            if (tb_pwLength.getText().equals("") || length == 0) {
                AlertBox.display("Fehler!", "Keine Laenge fuer das Passwort gewaehlt oder Laenge = 0.");
                return;
            }
        } catch (Exception e) {
            AlertBox.display("Fehler!", "Keine Laenge fuer das Passwort gewaehlt oder Laenge = 0.");
            return;
        }

        // An emptied special-character set counts as unselected. createPW returns an empty string
        // when neither digits nor special characters are selected, and the check below turns that
        // into an error alert.
        passwordPlain = createPW(cb_numeric.isSelected(), cb_specialChars.isSelected() && !specialChars.isEmpty(), length);
        //password is saved after creation in string, another is saved as hidden from user
        for (int i = 0; i < length; i++) {
            // The mask gets one asterisk per requested character, so it has the same length as the
            // plain password.
            passwordHidden += "*";
        }

        if (passwordPlain.equals("")) {
            AlertBox.display("Fehler!", "Fehler beim erstellen des Passwortes!");
        } else {
            // The plain-text checkbox decides which of the two stored strings is displayed.
            if (cb_plain.isSelected()) {
                tb_pwVisible.setText(passwordPlain);
            } else {
                tb_pwVisible.setText(passwordHidden);
            }
        }
    }

    /**
     * Each loop iteration rolls a category and tries to append one character of it; on
     * rejection it decrements i so the same position is rolled again. The password grows by
     * exactly one character per accepted step, which keeps password.charAt(i-1) pointing at the
     * previous character. Adjacent characters are never identical letters, two digits or two
     * special characters, and digits and special characters are each capped at numSpecial. If
     * neither flag is set it returns an empty string.
     */
    private String createPW(boolean numbers, boolean special, int length) {
        String password = "";
        Random rnd = new SecureRandom();
        // One cap value applies separately to digits and to special characters; for length 12,
        // each may appear at most 2 times.
        int numSpecial = determineNumberOfSpecialCharsAndNumbers(length);
        int specialCounter = 0;
        int numberCounter = 0;

        // With both flags, category ranges over 0 to 2: 0 for a letter, 1 for a digit, 2 for a
        // special character.
        if (numbers && special) {
            //special chars and numbers should be included
            for (int i = 0; i < length; i++) {
                //2 is max option
                int category = rnd.nextInt(3);
                // Once both caps are reached, only category == 0 can be accepted, so the remaining
                // positions fill with letters.
                if (category == 0) {
                    //use letter only <- no number and no special char
                    if (i == 0) {
                        //if first char, we don't need to check the one before, always a char
                        password = arrAlphabet[rnd.nextInt(arrAlphabet.length)];
                    } else {
                        // A letter is accepted only if it differs from the previous character; the
                        // comparison is case-sensitive, so "a" after "A" is allowed.
                        String previousChar = String.valueOf(password.charAt(i-1));
                        String letter = arrAlphabet[rnd.nextInt(arrAlphabet.length)];
                        if (!previousChar.equals(letter)){
                            //only add char if it's not the same as the one before
                            password += letter;
                        } else {
                            // Repeats position i with a fresh roll, since the loop's i++ cancels
                            // this decrement.
                            i--;
                        }
                    }
                } else if (category == 1 && numberCounter < numSpecial) {
                    //use number only <- no letter and no special char, limited by num of Numbers allowed
                    if (i == 0) {
                        //if first char, we don't need to check the one before, always a char
                        password = arrNumbers[rnd.nextInt(arrNumbers.length)];
                        numberCounter++;
                    } else {
                        // A digit directly after another digit is rejected, so two digits never
                        // sit side by side.
                        String previousChar = String.valueOf(password.charAt(i-1));
                        //if last char isn't a num, it's okay to add another one
                        if (!previousChar.matches("[0-9]")) {
                            password += arrNumbers[rnd.nextInt(arrNumbers.length)];
                            numberCounter++;
                        } else {
                            i--;
                        }
                    }
                } else if (category == 2 && specialCounter < numSpecial) {
                    //use special char only <- no number and no letter, limited by num of SpecialChars allowed
                    if (i == 0) {
                        //if first char, we don't need to check the one before, always a char
                        password = arrSpecial[rnd.nextInt(arrSpecial.length)];
                        specialCounter++;
                    } else {
                        // The previous character is compared against every character of the
                        // current specialChars string, so two special characters never sit side by
                        // side.
                        String previousChar = String.valueOf(password.charAt(i-1));
                        //if the char previous to this one isn't special, add it
                        boolean addSpecialChar = true;
                        for (int j = 0; j < specialChars.length(); j++) {
                            if (previousChar.contains(String.valueOf(specialChars.charAt(j)))){
                                //if special char is found in previousChar, it's not necessary to add another one here
                                addSpecialChar = false;
                                break;
                            }
                        }
                        if (addSpecialChar) {
                            password += arrSpecial[rnd.nextInt(arrSpecial.length)];
                            specialCounter++;
                        } else {
                            //do not advance, roll category again for this position
                            i--;
                        }
                    }
                } else {
                    //every if went wrong, try again
                    i--;
                }
            }
        } else if (numbers) {
            //only numbers should be included
            for (int i = 0; i < length; i++) {
                // Without special characters, category is 0 or 1 only, so letters and digits each
                // get about half the rolls until the digit cap is reached.
                int category = rnd.nextInt(2);
                if (category == 0) {
                    //use letter only <- no number and no special char
                    if (i == 0) {
                        //if first char, we don't need to check the one before, always a char
                        password = arrAlphabet[rnd.nextInt(arrAlphabet.length)];
                    } else {
                        String previousChar = String.valueOf(password.charAt(i-1));
                        String letter = arrAlphabet[rnd.nextInt(arrAlphabet.length)];
                        if (!previousChar.equals(letter)){
                            //only add char if it's not the same as the one before
                            password += letter;
                        } else {
                            i--;
                        }
                    }
                } else if (category == 1 && numberCounter < numSpecial) {
                    //use number only <- no letter and no special char, limited by num of Numbers allowed
                    if (i == 0) {
                        //if first char, we don't need to check the one before, always a char
                        password = arrNumbers[rnd.nextInt(arrNumbers.length)];
                        numberCounter++;
                    } else {
                        String previousChar = String.valueOf(password.charAt(i-1));
                        //if last char isn't a num, it's okay to add another one
                        if (!previousChar.matches("[0-9]")) {
                            password += arrNumbers[rnd.nextInt(arrNumbers.length)];
                            numberCounter++;
                        } else {
                            i--;
                        }
                    }
                } else {
                    //every if went wrong, try again
                    i--;
                }
            }
        } else if (special) {
            //only special chars should be included
            for (int i = 0; i < length; i++) {
                // Same scheme as the digit-only branch, but category == 1 picks a special character
                // under the same numSpecial cap.
                int category = rnd.nextInt(2);
                if (category == 0) {
                    //use letter only <- no number and no special char
                    if (i == 0) {
                        //if first char, we don't need to check the one before, always a char
                        password = arrAlphabet[rnd.nextInt(arrAlphabet.length)];
                    } else {
                        String previousChar = String.valueOf(password.charAt(i-1));
                        String letter = arrAlphabet[rnd.nextInt(arrAlphabet.length)];
                        if (!previousChar.equals(letter)){
                            //only add char if it's not the same as the one before
                            password += letter;
                        } else {
                            i--;
                        }
                    }
                } else if (category == 1 && specialCounter < numSpecial) {
                    //use special char only <- no number and no letter, limited by num of SpecialChars allowed
                    if (i == 0) {
                        //if first char, we don't need to check the one before, always a char
                        password = arrSpecial[rnd.nextInt(arrSpecial.length)];
                        specialCounter++;
                    } else {
                        String previousChar = String.valueOf(password.charAt(i-1));
                        //if the char previous to this one isn't special, add it
                        boolean addSpecialChar = true;
                        for (int j = 0; j < specialChars.length(); j++) {
                            if (previousChar.contains(String.valueOf(specialChars.charAt(j)))){
                                //if special char is found in previousChar, it's not necessary to add another one here
                                addSpecialChar = false;
                                break;
                            }
                        }
                        if (addSpecialChar) {
                            password += arrSpecial[rnd.nextInt(arrSpecial.length)];
                            specialCounter++;
                        } else {
                            //do not advance, roll category again for this position
                            i--;
                        }
                    }
                } else {
                    //every if went wrong, try again
                    i--;
                }
            }
        } else {
            //fallback
            // The empty string signals failure to generatePassword.
            return "";
        }
        return password;
    }

    /**
     * Shows the plain password only if the checkbox is selected and the field already holds text;
     * otherwise it shows the mask, which is empty before any generation.
     */
    public void switchBetweenPlainAndHidden() {
        if (cb_plain.isSelected() && (tb_pwVisible.getLength() > 0)) {
            tb_pwVisible.setText(passwordPlain);
        } else {
            tb_pwVisible.setText(passwordHidden);
        }
    }

    /**
     * Enables the special-character text field only while its checkbox is selected.
     */
    public void toggleSpecialCharsTextfield() {
        tb_specialChars.setDisable(!cb_specialChars.isSelected());
    }

    /**
     * Replaces the special-character set with the field's text; the new characters are used from
     * the next createPW call on, both for picking and for the adjacency check.
     */
    public void copyTextToSpecialCharsString() {
        specialChars = tb_specialChars.getText();
        arrSpecial = specialChars.split("");
    }

    /**
     * Copies passwordPlain, never the mask, so the clipboard holds the real password even when the
     * field shows asterisks; nothing is copied while the field is empty.
     */
    public void copyToClipboard() {
        if (tb_pwVisible.getLength() > 0) {
            final Clipboard clipboard = Clipboard.getSystemClipboard();
            final ClipboardContent content = new ClipboardContent();
            content.putString(passwordPlain);
            clipboard.setContent(content);
        }
    }

    /**
     * Allows one digit or special character per five characters of length, rounded down, but at
     * least one: length 4 gives 4/5 = 0, raised to 1, and length 12 gives 2.
     */
    private int determineNumberOfSpecialCharsAndNumbers(int length) {
        int num = length/5;
        if (num == 0) {
            num = 1;
        }
        return num;
    }
}
