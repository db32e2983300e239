/*
 * Native form that asks for a nick name after a game. On a valid OK it inserts the score into the
 * stored high score table, switches the canvas to the high score screen and puts the canvas back
 * on the display. The constructor shows the form at once. show puts the form back on the display;
 * MainCanvas calls it when the canvas returns while the form is pending.
 */
package com.al.startv;

import com.al.bpgamedev.BaseCanvas;
import com.al.bpgamedev.BaseMidlet;
import com.al.bpgamedev.util.Message;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NickNameForm implements CommandListener {
    BaseCanvas owner;
    BaseMidlet midlet;
    Form nickNameForm;
    TextField nickNameField;
    BaseMidlet displayHost;
    Command cancelCommand;
    Command okCommand;
    private int score;

    public NickNameForm(final BaseCanvas owner, final BaseMidlet midlet, final int score) {
        this.owner = owner;
        this.midlet = midlet;
        this.score = score;
        nickNameForm = new Form(MainCanvas.nickNameTitle);
        // The field accepts at most 5 characters, the same limit the OK check applies.
        nickNameField = new TextField(
                MainCanvas.nickNameLabel, null, 5,
                TextField.ANY);
        cancelCommand = new Command(MainCanvas.noLabel, Command.CANCEL, 0);
        okCommand = new Command(MainCanvas.yesLabel, Command.OK, 0);
        nickNameForm.append(nickNameField);
        nickNameForm.addCommand(cancelCommand);
        nickNameForm.addCommand(okCommand);
        nickNameForm.setCommandListener(this);
        displayHost = midlet;

        Display.getDisplay(midlet).setCurrent(nickNameForm);
    }

    public final void commandAction(final Command c, final Displayable d) {
        // Cancel only clears the field, and the form stays on screen.
        if (c.getCommandType() == Command.CANCEL) {
            nickNameField.setString("");
        } else if (c.getCommandType() == Command.OK) {
            // A trimmed name is accepted only if it is non-empty, is not the word null in any
            // letter case, contains no space and has at most 5 characters; otherwise OK does
            // nothing.
            if (!nickNameField.getString().trim().equals("")
                    && !nickNameField.getString().trim().toLowerCase().equals("null")
                    && nickNameField.getString().trim().indexOf(" ") < 0
                    && nickNameField.getString().trim().length() <= 5) {
                saveScore(nickNameField.getString().trim());
                ((MainCanvas) owner).changeScreen(
                        new Message(1, "HighScore", Integer.toString(0).getBytes(), null), null, owner);

                Display.getDisplay(displayHost).setCurrent(
                        displayHost.getCanvas());
            }
        }
    }

    public final void saveScore(final String nick) {
        final int[] scores = ((StarTVMIDlet) midlet).getScores();
        final String[] names = ((StarTVMIDlet) midlet).getNames();

        // Inserts before the first strictly lower score, shifting the rest down one place and
        // dropping the last entry, so ties keep older entries first. Scores {90, 50, 20} with a
        // new 60 become {90, 60, 50}. When no stored score is lower, the table is written back
        // unchanged.
        for (int i = 0; i < scores.length; ++i) {
            if (scores[i] < score) {
                for (int k = scores.length - 1; k > i; --k) {
                    scores[k] = scores[k - 1];
                    names[k] = names[k - 1];
                }
                scores[i] = score;
                names[i] = nick;
                break;
            }
        }
        ((StarTVMIDlet) midlet).setScores(scores);
        ((StarTVMIDlet) midlet).setNames(names);
    }

    public final void show() {
        Display.getDisplay(displayHost).setCurrent(nickNameForm);
    }
}
