/*
 * Main canvas of the game. It loads the shared images, font and localized strings, owns the
 * loading screen and builds each other screen when changeScreen receives a named message. update
 * re-activates the loading screen whenever no other screen is in states 3 to 5, and each new
 * screen becomes the loading screen's progress source. Soft-key commands map to frames of a
 * button-word sprite and are drawn over the screens after the base draw. The constructor's order
 * matters: the font must exist before ListPopup.init reads it, and ListPopup's list width must be
 * set before loadStrings wraps text to it.
 */
package com.al.startv;

import com.al.bpgamedev.BaseCanvas;
import com.al.bpgamedev.BaseMidlet;
import com.al.bpgamedev.GameScreen;
import com.al.bpgamedev.util.Message;
import com.al.bpgamedev.util.ResourceReader;
import com.al.bpgamedev.util.SoundPlayer;
import com.al.bpgamedev.util.TextRenderer;
import com.al.startv.minigame.MiniGameScreen;
import com.obmerel.minigame.photoshoot.PhotoShootScene;
import com.al.startv.util.VibrationHelper;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainCanvas extends BaseCanvas {
    public static final int[] colors = { 0xFFFFFF, 0x440000 };
    /**
     * Static so that ListPopup and the screens can reach it through getFont; it is set once in the
     * constructor.
     */
    private static TextRenderer font;

    private LoadingScreen loadingScreen;

    // Game Screens
    private SplashScreen splashScreen = null;
    private MenuScreen menuScreen = null;
    private MiniGameScreen miniGame = null;
    private HighScoreScreen highScoreScreen = null;
    private NickNameForm nickNameScreen = null;
    private BillingScreen billingScreen = null;
    /**
     * The screen removed by the latest changeScreen call that was given an old screen; the main
     * menu uses it to learn it was reached from the high score table.
     */
    private GameScreen lastScreen;
    /**
     * Set from the saved round each time the main menu is built, where true means no round is
     * saved; starting a mini game sets it to false.
     */
    private boolean loggedIn = false;
    /**
     * While true, showNotify re-shows the nick name form instead of the canvas.
     */
    private boolean showingNickName = false;

    public static VibrationHelper vibration;
    public SoundPlayer musicPlayer;
    /**
     * Volume passed to the looped and one-shot play calls.
     */
    public static int volume = 100;

    private Image topBarImage;
    private Image menuBackgroundImage;
    private Sprite backgroundSprite;
    private Sprite buttonSprite;
    private Sprite buttonWordSprite;
    /**
     * Index into commandLabels, and so the frame of buttonWordSprite, for the left soft key; -1
     * means no left button is drawn.
     */
    private int leftCommandIndex = -1;
    private int rightCommandIndex = -1;

    public static String menuLabel = "Menu";
    public static String backLabel = "Back";
    public static String nextLabel = "Next";
    public static String yesLabel = "Yes";
    public static String noLabel = "No";
    public static String buyLabel = "Buy";
    public static String tryLabel = "Try";
    public static String exitLabel = "Exit";

    /**
     * The order must match the frames of the button-word image, read left to right and row by row.
     * The array holds the label values present when the canvas is built.
     */
    private String[] commandLabels = { menuLabel, backLabel, nextLabel,
            yesLabel, noLabel, tryLabel, buyLabel, exitLabel };

    public static String gameTitle;
    public static String highScoreHeader;
    public static String[] menuItems = new String[3];
    public static String[] titles = new String[3];
    public static String[] roundDescriptions;
    public static String readyLabel;
    public static String goLabel;
    public static String welcomeMessage;
    public static String[] roundNames;
    public static String[] helpLines;
    public static String miniGameTitle;
    public static String goalTitle;
    public static String promoText;
    public static String legalText;
    public static String byline;
    public static String[] tipLines;
    public static String savingText;
    public static String shareText;
    public static String nickNameTitle;
    public static String nickNameLabel;
    public static String[] scoreLines;
    public static String[] billingLines;
    public static String resultTitle;
    public static String pauseTitle;
    public static String pauseText;
    public static String unpaidText;

    public MainCanvas(BaseMidlet midlet) {
        super(midlet);

        // Loading initial images
        try {
            // Any load failure here is swallowed, leaving the images that were not loaded null.
            topBarImage = Image.createImage("/topbar.png");
            menuBackgroundImage = Image.createImage("/menubg.jpg");
            // Mirrored copy of the background placed at half the canvas width, so drawBackground
            // shows the image on the left and its mirror on the right.
            backgroundSprite = new Sprite(menuBackgroundImage);
            backgroundSprite.setTransform(Sprite.TRANS_MIRROR);
            backgroundSprite.setPosition(getWidth() / 2, 0);

            Image buttonImage = Image.createImage("/Button_240_176.png");
            buttonSprite = new Sprite(buttonImage, buttonImage.getWidth(),
                    buttonImage.getHeight());

            Image buttonWordImage = Image.createImage("/Button_word.png");
            // Frames are half the image wide and a quarter of it tall, giving 8 frames, one for
            // each entry of commandLabels.
            buttonWordSprite = new Sprite(buttonWordImage, buttonWordImage
                    .getWidth() / 2, buttonWordImage.getHeight() / 4);

        } catch (Exception e) {
        }

        font = new TextRenderer(this.getMidlet().getResourceReader());
        font.setFont(Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Creating a screen to display loading status
        loadingScreen = new LoadingScreen(this);
        // The loading screen is registered once and stays for the canvas's lifetime, while the
        // other screens come and go.
        this.addScreen(loadingScreen);
        setBackgroundColor(0x69B3D0);

        vibration = new VibrationHelper(this);

        musicPlayer = new SoundPlayer();

        // The full canvas size is passed, and ListPopup halves it to find the center.
        ListPopup.setPopupX(getWidth());
        ListPopup.setPopupY(getHeight());
        // This must follow the font creation, because init reads getFont, and come before
        // loadStrings, which wraps text to ListPopup.listSize[0].
        ListPopup.init();

        this.loadStrings();
        System.gc();
    }

    public static final TextRenderer getFont() {
        return font;
    }

    protected final void loadStrings() {
        final ResourceReader res = getMidlet().getResourceReader();
        String gameName;

        try {
            roundDescriptions = new String[5];
            roundNames = new String[5];

            // Reading Titles information for each screen
            res.open("-photoShoot");
            titles[0] = res.getString("G[0]");
            titles[1] = "";
            // Five rounds, each with a name R[i] and a description P[i].
            for (int i = 0; i < roundNames.length; ++i) {
                roundNames[i] = res.getString("R[" + i + "]");
                roundDescriptions[i] = res.getString("P[" + i + "]");
            }
            gameName = res.getString("G[1]");
            res.close();
            res.open("");

            menuItems[0] = res.getString("M[0]");
            menuItems[1] = res.getString("M[1]");
            menuItems[2] = res.getString("M[2]");
            titles[2] = res.getString("M[3]");
            // Each xxx in the welcome text becomes the game name read from the game's own string
            // set.
            welcomeMessage = replaceAll(res.getString("M[4]"), "xxx", gameName);
            // Help text is split into lines that fit the popup list width.
            helpLines = font.wrapText(res.getString("M[5]"), ListPopup.listSize[0]);

            // Reading game value strings
            gameTitle = res.getString("G[0]");
            miniGameTitle = res.getString("G[1]");
            goalTitle = res.getString("G[2]");
            readyLabel = res.getString("G[3]");
            goLabel = res.getString("G[4]");

            promoText = res.getString("G[5]");
            legalText = res.getString("G[6]");
            byline = res.getString("G[7]");

            // Occurrences of the game title in G[8] become line breaks, then a final line holding
            // the picture folder path is added before wrapping.
            tipLines = font.wrapText(replaceAll(res.getString("G[8]"), gameTitle, "\n")
                    + "\n" + "File Manager/Pictures",
                    ListPopup.listSize[0]);
            savingText = res.getString("G[9]");
            shareText = res.getString("G[10]");
            nickNameTitle = res.getString("G[11]");
            nickNameLabel = res.getString("G[12]");
            resultTitle = res.getString("G[13]");
            pauseTitle = res.getString("G[14]");
            pauseText = res.getString("G[15]");

            scoreLines = font.wrapText(res.getString("S[0]"), ListPopup.listSize[0]);
            highScoreHeader = res.getString("S[1]");

            // The title is turned into line breaks first, then each xxx into the game name, and
            // the result is wrapped to the list width.
            billingLines = font.wrapText(replaceAll(replaceAll(
                    res.getString("B[0]"), gameTitle, "\n"), "xxx", gameName),
                    ListPopup.listSize[0]);
            unpaidText = res.getString("B[1]");

        } catch (Exception e) {
            // Any read failure stops loading here and leaves the later strings null; the finally
            // block still closes the reader.
            return;
        } finally {
            res.close();
        }
    }

    public final void openStartup() {
        // Without a license, startup goes to billing, which returns to the splash because no old
        // screen is passed.
        if (BillingScreen.isLicensed()) {
            changeScreen(
                    new Message(1, "Splash", null, null), null, this);
        } else {
            changeScreen(
                    new Message(1, "Billing", null, null), null, this);
        }
    }

    protected final void update() {
        super.update();
        // The loading screen is activated only while no other screen is in states 3 to 5, and only
        // if it is not itself in state 4 or 5.
        if (canContinue()) {
            if (loadingScreen.getState() != 5 && loadingScreen.getState() != 4) {
                this.activateScreen(loadingScreen.getName());
            }
        }
    }

    protected final void draw(Graphics g) {
        super.draw(g);
        // Soft keys are drawn after the base draw so they appear on top of every screen.
        this.drawCommands(g);
    }

    /*
     * Returns false while another screen is in a state from 3 to 5; the
     * loading screen is deactivated then if it is in state 4 or 5.
     */
    private boolean canContinue() {
        // Each row holds a screen name and that screen's state as a decimal string.
        String[][] screenStates = this.getScreenStates();

        for (int i = 0; i < screenStates.length; ++i) {
            if (screenStates[i][0] != null
                    && !screenStates[i][0].equals(loadingScreen.getName())
                    && Integer.parseInt(screenStates[i][1]) >= 3
                    && Integer.parseInt(screenStates[i][1]) <= 5) {
                // Errors from deactivating are ignored, and the method still returns false.
                try {
                    if (loadingScreen.getState() == 5 || loadingScreen.getState() == 4) {
                        this.deactivateScreen(loadingScreen.getName());
                    }
                } catch (Exception ignore) {
                }
                return false;
            }
        }
        return true;
    }

    public final void drawTopBar(Graphics g) {
        g.drawImage(topBarImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public final void drawBackground(Graphics g) {
        // The left half comes from the image and the right half from the mirrored sprite placed at
        // the center.
        g.drawImage(menuBackgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        backgroundSprite.paint(g);
    }

    /** Returns the shared vibration helper. */
    public static final VibrationHelper getVibration() {
        return vibration;
    }

    public final void pauseMusic() {
        musicPlayer.pause();
    }

    public final void resumeMusic() {
        musicPlayer.resume();
    }

    public final void stopMusic() {
        musicPlayer.stop();
    }

    public final void playSound(String clip) {
        musicPlayer.play(clip);
    }

    public final void playSoundLooped(String sound, int loopCount) {
        // Plays with the shared volume and the given loop count; playSoundOnce makes the same call
        // with a count of 1.
        musicPlayer.play(sound,
                true, volume, loopCount);
    }

    public final void playSoundOnce(String sound) {
        this.musicPlayer.play(sound, true, volume, 1);
    }

    public final void setCommands(String commandLeft, String commandRight) {
        // Previous commands are removed only when a left or right label had been mapped to a
        // frame.
        if (leftCommandIndex != -1 || rightCommandIndex != -1) {
            this.removeCommands();
        }

        leftCommandIndex = -1;
        rightCommandIndex = -1;

        // Passing null for both clears the soft keys, as changeScreen does before every switch.
        if (commandLeft == null && commandRight == null) {
            return;
        }

        this.addCommands(commandLeft, commandRight);

        // Labels are matched by string equality to find the frame: setCommands(backLabel,
        // nextLabel) gives left frame 1 and right frame 2. A label not in commandLabels is still
        // added as a command but gets no button.
        for (int i = 0; i < commandLabels.length; ++i) {
            if (commandLeft != null && commandLeft.equals(commandLabels[i])) {
                leftCommandIndex = i;
            }
            if (commandRight != null
                    && commandRight.equals(commandLabels[i])) {
                rightCommandIndex = i;
            }
        }
    }

    public final void drawCommands(Graphics g) {
        if (leftCommandIndex != -1) {
            // The button comes first, because placing the left label reads buttonSprite's x, which
            // the button call has just set to 0.
            drawSoftKeyButton(g, 'L');
            drawSoftKeyLabel(g, 'L');
        }

        if (rightCommandIndex != -1) {
            drawSoftKeyButton(g, 'R');
            drawSoftKeyLabel(g, 'R');
        }
    }

    private void drawSoftKeyButton(final Graphics g, final char softkey) {
        int transform = Sprite.TRANS_NONE;

        if (softkey == 'L') {
            buttonSprite.setTransform(transform);
            // The left button sits unmirrored in the bottom-left corner; the right one reuses the
            // same sprite, mirrored and flush with the bottom-right corner.
            buttonSprite.setPosition(0, (this.getHeight() - buttonSprite
                    .getHeight()));
            buttonSprite.paint(g);

        } else if (softkey == 'R') {
            transform = Sprite.TRANS_MIRROR;
            buttonSprite.setTransform(transform);
            buttonSprite.setPosition(this.getWidth()
                    - buttonSprite.getWidth(), this.getHeight()
                    - buttonSprite.getHeight());
            buttonSprite.paint(g);
        }
    }

    private void drawSoftKeyLabel(final Graphics g, final char softkey) {
        if (softkey == 'L') {
            buttonWordSprite.setFrame(leftCommandIndex);
            // The label is centered 20 pixels in from the left edge and raised 1 pixel off the
            // bottom.
            buttonWordSprite.setPosition(buttonSprite
                    .getX()
                    + 20
                    - buttonWordSprite.getWidth() / 2, (this
                    .getHeight() - buttonWordSprite.getHeight()) - 1);

        } else if (softkey == 'R') {
            buttonWordSprite.setFrame(rightCommandIndex);
            // Mirrors the left case, centering the label 20 pixels in from the right edge.
            buttonWordSprite.setPosition(this.getWidth()
                    - 20 - buttonWordSprite.getWidth() / 2, (this
                    .getHeight() - buttonWordSprite.getHeight()) - 1);
        }

        buttonWordSprite.paint(g);
    }

    public final void changeScreen(final Message msg, final GameScreen oldScreen,
            final BaseCanvas owner) {
        String oldKey = null;

        // Soft keys are cleared on every switch.
        setCommands(null, null);

        // The old screen is remembered and removed, and every screen reference is dropped before
        // garbage collection, so the next screen is a new instance.
        if (oldScreen != null) {
            oldKey = oldScreen.getName();
            lastScreen = oldScreen;
            this.removeScreen(oldScreen.getName());

            splashScreen = null;
            menuScreen = null;
            miniGame = null;
            highScoreScreen = null;
            nickNameScreen = null;
            billingScreen = null;
        }

        System.gc();

        // Dispatches on the message name; a name with no branch only clears the soft keys and
        // removes the old screen.
        if (msg.getName().equals("MiniGame")) {
            loggedIn = false;

            int practiceRound = msg.getValue();
            int mode = 0;

            // A value of 0 resumes the saved round, and -1 (nothing saved) is treated as round 0.
            // Any other value is the practice round, used as the mode too.
            if (practiceRound == 0) {
                mode = ((StarTVMIDlet) this.getMidlet()).getSavedRound();
                if (mode == -1) {
                    mode = 0;
                }
            } else {
                mode = msg.getValue();
            }

            miniGame = new PhotoShootScene(mode, practiceRound);

            // Each new screen becomes the loading screen's progress source, so the bar tracks that
            // screen's loading.
            loadingScreen.setProgressSource(miniGame);

            miniGame.setVisible(true);
            miniGame.setActive(true);

            this.addScreen(miniGame);
            this.activateScreen(miniGame.getName());


        } else if (msg.getName().equals("Splash")) {
            splashScreen = new SplashScreen();
            loadingScreen.setProgressSource(splashScreen);
            splashScreen.setVisible(true);
            splashScreen.setActive(true);

            this.addScreen(splashScreen);
            this.activateScreen(splashScreen.getName());

        } else if (msg.getName().equals("MainMenu")) {
            // With no saved round (-1), the menu is built with true; with a saved round, it is
            // built with false.
            if (((StarTVMIDlet) this.getMidlet()).getSavedRound() == -1) {
                setLoggedIn(true);
            } else {
                setLoggedIn(false);
            }

            if (loggedIn == true) {
                menuScreen = new MenuScreen(true);
            } else {
                menuScreen = new MenuScreen(false);
            }

            // lastScreen is updated only when an old screen is passed, so this checks the screen
            // replaced most recently.
            if (lastScreen instanceof HighScoreScreen) {
                menuScreen.returnFromHighScores();
            }

            menuScreen.setVisible(true);
            menuScreen.setActive(true);

            this.addScreen(menuScreen);
            loadingScreen.setProgressSource(menuScreen);
            this.activateScreen(menuScreen.getName());

        } else if (msg.getName().equals("NickName")) {
            final int score = msg.getValue();
            // The form puts itself on the display in its constructor; no screen is added to the
            // canvas in this branch.
            nickNameScreen = new NickNameForm(this, this.getMidlet(), score);
            // Set under this object's lock; showNotify reads the flag to re-show the form when the
            // canvas comes back.
            synchronized (this) {
                showingNickName = true;
            }

        } else if (msg.getName().equals("HighScore")) {
            highScoreScreen = new HighScoreScreen(font);

            // Clearing the flag lets showNotify show the canvas again.
            showingNickName = false;
            loadingScreen.setProgressSource(highScoreScreen);
            highScoreScreen.setVisible(true);
            highScoreScreen.setActive(true);

            this.addScreen(highScoreScreen);
            this.activateScreen(highScoreScreen.getName());

        } else if (msg.getName().equals("Billing")) {
            // Billing returns to the splash when reached at startup with no old screen, and to the
            // main menu otherwise.
            if (oldKey == null) {
                billingScreen = new BillingScreen("Splash");
            } else {
                billingScreen = new BillingScreen("MainMenu");
            }

            loadingScreen.setProgressSource(billingScreen);
            billingScreen.setVisible(true);
            billingScreen.setActive(true);

            this.addScreen(billingScreen);
            this.activateScreen(billingScreen.getName());

        } else if (msg.getName().equals("LogoutRequest")) {
            ((StarTVMIDlet) this.getMidlet()).notifyDestroyed();
        }
    }

    /** Notifies that the canvas is switching to the background. */
    public final void hideNotify() {

        // When the mini game reports finished, neither the pause nor the base hide handling runs.
        if (!isMiniGameBusy()) {
            pauseMiniGame();
            super.hideNotify();
        }
    }

    /** Notifies that the canvas is switching to the foreground. */
    public final void showNotify() {
        // While the nick name form is pending, coming back to the foreground re-shows the form
        // instead of the canvas.
        if (!showingNickName) {
            super.showNotify();
        } else {
            nickNameScreen.show();
        }
    }

    /** Pauses the mini game. */
    public final void pauseMiniGame() {
        if (miniGame != null) {
            miniGame.pauseRequested = true;
            miniGame.pause();
        }
    }

    /** Indicates if the mini game is "busy". */
    public final boolean isMiniGameBusy() {
        // True only when a mini game exists and reports isFinished; with no mini game the result
        // is false.
        if (miniGame != null && miniGame.isFinished()) {
            return true;
        } else {
            return false;
        }
    }

    /** Sets the logged-in flag used when building the main menu. */
    public final void setLoggedIn(final boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** Replaces all occurrences of a given string by another. */
    public static final String replaceAll(final String stringIn,
            final String strToFind, final String strToCopy) {
        // Each pass replaces the first remaining match, and the number of passes is capped at the
        // input length, so a replacement that contains the search text cannot loop forever.
        int foundIndex = 0;
        int index = 0;
        String stringOut = stringIn;
        // Replacing xxx in axxxb with N gives aNb on pass one; on pass two indexOf returns -1 and
        // the loop ends. An empty input is returned unchanged. An empty search string matches at 0
        // on every pass, so strToCopy is prepended once per input character.
        while (index < stringIn.length() && foundIndex >= 0) {
            foundIndex = stringOut.indexOf(strToFind);
            if (foundIndex >= 0) {
                stringOut = stringOut.substring(0, foundIndex) + strToCopy +
                        stringOut.substring(foundIndex + strToFind.length(),
                        stringOut.length());
            }
            index++;
        }
        return stringOut;
    }
}
