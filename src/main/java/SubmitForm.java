/*
 * Form that lets the player confirm a name before submitting a score. It is given the shared
 * ScoreEntry and prefills the name field from it. Back returns the display to the game canvas.
 * Submit checks that the trimmed name is not empty, writes it into the entry, and tells the game
 * through onFormSubmit.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SubmitForm extends Form implements CommandListener {	
  private BoomshineCanvas game;
  private Display display;
  private ScoreEntry entry;
  private Command submitCommand;
  private Command backCommand;
  private TextField nameField;
  private StringItem scoreItem;
  private StringItem messageItem;

  public SubmitForm(BoomshineCanvas game, Display display, ScoreEntry entry) {
    super("Submit Score");

    this.game = game;
    this.display = display;
    this.entry = entry;

    try {
        // The name is capped at 16 characters.
        nameField = new TextField("Name", entry.getName(), 16, TextField.ANY);
        append(nameField);

        scoreItem = new StringItem(null, "Score: " + entry.getScore());
        append(scoreItem);

        messageItem = new StringItem(null, "");
        append(messageItem);

        // Submit gets priority 1 and Back priority 2, so Submit ranks first where the device
        // orders commands.
        backCommand = new Command("Back", Command.BACK, 2);
        addCommand(backCommand);

        submitCommand = new Command("Submit", Command.OK, 1);
        addCommand(submitCommand);

        setCommandListener(this);

    } catch (Exception e) {}
  }

  public final void commandAction(Command c, Displayable d) {
    // Commands are matched by label text, so renaming a command's label also changes which branch
    // runs.
    if (c.getLabel().equals("Back") == true) {
        display.setCurrent(game);
    } else if (c.getLabel().equals("Submit") == true) {
        // Check that the name has some length
        if (nameField.getString().trim().equals("")) {
            // The form stays on screen with this message and the entry's name is left unchanged.
            messageItem.setText("Please enter a name.");
            return;
        }
        // The trimmed name is written into the shared entry before the game is notified, so
        // onFormSubmit reads the new name.
        entry.setName(nameField.getString().trim());
        game.onFormSubmit("submitFormSubmit");
    }
  }


}
