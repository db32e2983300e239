/*
 * Runs the shared round flow for mini-games. Subclasses supply prepareGame, tick, computeResult,
 * renderContent and resetRoundInputs. This base drives an integer state machine through setState,
 * through update once per frame, and through onKey and onNotify, and paint draws the popup that
 * matches each state. A round moves from the intro popup (0) to the goal text (1), the
 * primaryLabel and secondaryLabel boxes (4, 5), play (2), and then a win (6) or a loss (7, which
 * passes straight to 8), while score, round and progress are saved on the StarTVMIDlet. An
 * optional image-save transition, armed by startTransition, takes over update, paint and keys
 * until it ends.
 */
package com.al.startv.minigame;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.GameTimer;
import com.al.bpgamedev.util.Pausable;
import com.al.bpgamedev.util.Message;
import com.al.bpgamedev.util.TextRenderer;
import com.al.startv.AppLicense;
import com.al.startv.ListPopup;
import com.al.startv.MainCanvas;
import com.al.startv.MenuScreen;
import com.al.startv.StarTVMIDlet;
import com.al.startv.util.BmpEncoder;
import com.al.startv.util.VibrationHelper;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Base class for all mini-game screens.  Provides common functionality
 * such as state management, timer, scoring and popup rendering.
 */
public abstract class MiniGameScreen extends Screen implements Pausable {

    /**
     * primaryLabel sets the size of the centred box in states 4 and 5. secondaryLabel is the text
     * drawn inside that same box in state 5.
     */
    private String primaryLabel = MainCanvas.readyLabel;
    private String secondaryLabel = MainCanvas.goLabel;
    /**
     * setMessages fills failMessage, winMessage and loseMessage. The Alt pair is chosen instead
     * only when usesAltMessages is true.
     */
    private String failMessage = "";
    private String winMessage = "";
    private String loseMessage = "";
    private String winMessageAlt = "";
    private String loseMessageAlt = "";
    private String subtitle = "";
    /**
     * title is the body text shown on entering state 0, and infoText is the body for state 1.
     */
    private String title;
    private String infoText;
    private String header;
    /**
     * Holds the lines of the current popup, wrapped to ListPopup.listSize[0]. Every popup state
     * shares them, and each showMessage or showResultMessage call replaces them.
     */
    private String[] wrappedLines;
    /**
     * Only setState writes this value, and it selects the branches in update, paint, onKey and
     * onNotify.
     */
    private int state;
    private int score;
    /**
     * Holds the outcome from computeResult: 1 for a win, -1 or -2 for a loss, 0 while undecided.
     * Cheat mode forces 1 once the value is nonzero.
     */
    private int result = 0;
    public boolean pauseRequested = false;
    private GameTimer timer;
    private TextRenderer font;
    private VibrationHelper vibration;
    public Random random = new Random(System.currentTimeMillis());
    /**
     * startTimer sets this flag. setState(2) starts the timer only when it is true, so a game that
     * never calls startTimer keeps timer null.
     */
    private boolean timerStarted = false;
    /**
     * Records the time of the last entry into state 3, 4 or 5. The delays in update, paint and the
     * state-8 key check are all measured from it.
     */
    private long stateStartTime;
    /**
     * Counts rounds won outside practice mode. Entering state 6 adds one, and lastRound marks the
     * final round.
     */
    private int round;
    /**
     * Holds the round count at which the game ends. It defaults to 1 and is replaced by the
     * constructor's maxRound.
     */
    private int lastRound = 1;
    private boolean usesAltMessages;

    /**
     * Practice mode disables scoring for the current session: a practice
     * run does not record scores or advance the round counter.
     */
    public static boolean practiceMode = false;

    /**
     * Top-left corner of the clock image, bottom-centred by loadClockAssets. timerYOffset is the
     * distance from that corner down to the centre of the time digits.
     */
    protected int[] clockPos = new int[2];
    protected int timerYOffset = 24;
    protected Image clockImage;
    /**
     * Cut from clock_fonts.png, one frame per glyph. drawDigits picks the frame for each
     * character.
     */
    private Sprite digitSprite;
    private int scoreBoxX;
    private int scoreBoxY;
    /**
     * Path of the playing background track, or null. stopMusic, resumeMusic and releaseMusic do
     * nothing while it is null.
     */
    private String currentTrack = null;
    protected String[] musicTracks;
    private int progress = 0;
    private boolean cheatMode;
    /**
     * Pixels removed from each digit step in drawDigits, so glyphs are drawn closer together.
     */
    private int digitGap = 2;

    // Transition handling
    private boolean transitionPending = false;
    /**
     * A value of -1 means no transition is running. The values 1 to 5 are the phases handled in
     * advanceTransition.
     */
    private byte transitionPhase = -1;
    private byte transitionTicks = 0;
    /**
     * Sets the tick count of phase 1, and phase 4 uses half of it. It and transitionTicks are
     * bytes, so the length must stay within byte range for the counts to match.
     */
    private byte transitionLength = 50;
    private Image transitionImage = null;
    /**
     * True from the save step in phase 3 until update ends the transition. isFinished reports this
     * value.
     */
    private boolean transitionDone = false;
    private String transitionText = null;

    /** Typed on the main menu, these key sequences turn cheat mode on and off. */
    public static final int[] starHashKeys = {Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_STAR, Canvas.KEY_STAR, Canvas.KEY_STAR};
    public static final int[] hashStarKeys = {Canvas.KEY_POUND, Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_POUND, Canvas.KEY_POUND};

    /**
     * Takes the shared font from MainCanvas. maxRound becomes lastRound, the round at which state
     * 6 shows the final win message.
     */
    public MiniGameScreen(String title, int maxRound) {
        super(title);
        font = MainCanvas.getFont();
        setMaxRound(maxRound);
    }

    /**
     * Called when the screen becomes visible.  Initialises resources and
     * loads assets.
     */
    protected void loadAssets() {
        // Load saved progress if not in practice mode
        if (!practiceMode && round != 0) {
            // A resumed run, where round is not 0, restores the score saved by the last state-0
            // entry. A fresh run or a practice run starts at 0.
            score = ((StarTVMIDlet) getCanvas().getMidlet()).getSavedScore();
        } else {
            score = 0;
        }
        cheatMode = ((StarTVMIDlet) getCanvas().getMidlet()).isCheatMode();
        // Four tracks in all. playBackgroundMusic cycles through them by round.
        musicTracks = new String[]{"/BTC_background_1.mid", "/BTC_background_2.mid", "/BTC_background_3.mid",
                "/BTC_background_4.mid"};
        // setState(0) calls prepareGame and saves progress here. It runs before loadClockAssets,
        // so on this call prepareGame runs without the clock image and digit sprite that this
        // method loads.
        setState(0);
        ((MainCanvas) getCanvas()).setCommands(null, null);
        loadClockAssets();
        // Right-aligns the 48-pixel score box one pixel from the edge. On a 240-pixel screen,
        // scoreBoxX is 191.
        scoreBoxX = getScreenWidth() - 48 - 1;
        scoreBoxY = 1;
        vibration = MainCanvas.getVibration();
    }

    protected abstract void prepareGame();

    private void loadClockAssets() {
        try {
            clockImage = Image.createImage("/clock.png");
            Image digits = Image.createImage("/clock_fonts.png");
            // The digit sheet holds 0-9 and a colon
            digitSprite = new Sprite(digits, digits.getWidth() / 11, digits.getHeight());
            // Centres the clock horizontally and places its bottom on the screen's bottom edge. A
            // failed load is swallowed, so the fields after the failing step stay unset.
            clockPos[0] = getScreenWidth() / 2 - clockImage.getWidth() / 2;
            clockPos[1] = getScreenHeight() - clockImage.getHeight();
        } catch (Exception ex) {
            // ignore
        }
    }

    protected final void playBackgroundMusic() {
        // Picks the track by round modulo the track count. With four tracks, round 5 plays the
        // second one.
        playMusic(musicTracks[round % musicTracks.length]);
    }

    /**
     * Called when resources should be released.
     */
    protected void clearResources() {
        // After this runs, drawClock and drawDigits need loadAssets to run again, because
        // clockPos, clockImage and digitSprite are all null.
        musicTracks = null;
        clockImage = null;
        digitSprite = null;
        wrappedLines = null;
        clockPos = null;
        releaseMusic();
    }

    protected final void showMessage(String header, String message) {
        this.header = header;
        // Passes the message through MainCanvas.replaceAll with gameTitle and a newline, then
        // wraps it to the popup width. ListPopup.reset is then called for the new lines.
        wrappedLines = font.wrapText(MainCanvas.replaceAll(message, MainCanvas.gameTitle, "\n"), ListPopup.listSize[0]);
        ListPopup.reset();
    }

    protected final void showResultMessage() throws IllegalStateException {
        // Only states 2, 6 and 7 may ask for the result text. Any other state throws
        // IllegalStateException before any field changes.
        if (state != 2 && state != 6 && state != 7) {
            throw new IllegalStateException();
        }
        // The Alt pair is used when usesAltMessages is set. Either way, result decides between the
        // win text and the lose text.
        if (!usesAltMessages) {
            wrappedLines = font.wrapText(MainCanvas.replaceAll(getResultMessage(), MainCanvas.gameTitle, "\n"), ListPopup.listSize[0]);
        } else {
            wrappedLines = font.wrapText(MainCanvas.replaceAll(getAltResultMessage(), MainCanvas.gameTitle, "\n"), ListPopup.listSize[0]);
        }
        // setState(8) can overwrite these lines. With result -1 it shows loseMessage under
        // resultTitle, and with result 1 it leaves for score entry. With -2 neither branch runs,
        // so the lines set here stay.
        setState(8);
    }

    public final GameTimer getTimer() {
        return timer;
    }

    protected final String getResultMessage() {
        // Any result other than 1, including 0, gives the lose text.
        if (result == 1) {
            return winMessage;
        }
        return loseMessage;
    }

    protected final String getAltResultMessage() {
        if (result == 1) {
            return winMessageAlt;
        }
        return loseMessageAlt;
    }

    public final int getState() {
        return state;
    }

    public final int getScore() {
        return score;
    }

    protected final int getRound() {
        return round;
    }

    protected final void addScore(int amount) {
        // Negative amounts may be passed, and the total is clamped at 0. For example, a score of 3
        // plus -5 gives 0.
        score += amount;
        if (score < 0) {
            score = 0;
        }
    }

    public final void startTimer(long limitMs) {
        // Each call replaces the timer with a new one for limitMs. The timer starts only on the
        // next entry into state 2.
        timerStarted = true;
        timer = GameTimer.create(limitMs);
    }

    /** Clears the result of the round before a new one is played. */
    protected final void resetRound() {
        result = 0;
    }

    /** Makes a sound clip ready, so that it plays without delay. */
    protected final void loadSound(String clip) {
        ((MainCanvas) getCanvas()).musicPlayer.load(clip);
    }

    protected final void setRound(int value) {
        round = value;
    }

    protected final void setMaxRound(int value) {
        lastRound = value;
    }

    /**
     * Any nonzero value turns practice mode on. The flag is static, so the change reaches every
     * mini-game screen.
     */
    protected final void setPracticeMode(int on) {
        if (on == 0) {
            practiceMode = false;
            return;
        }
        practiceMode = true;
    }

    protected final void setMessages(String header, String info, String winMsg, String loseMsg,
                                     String failMsg, String subtitle) {
        // The header argument is stored as title, which becomes the body text of the state-0
        // popup. That popup's heading is built from subtitle.
        this.title = header;
        this.infoText = info;
        this.winMessage = winMsg;
        this.loseMessage = loseMsg;
        this.failMessage = failMsg;
        this.subtitle = subtitle;
    }

    protected abstract void resetRoundInputs();

    /**
     * Computes the current result based on game variables.
     *
     * @return 1 if the player has won, -1 or -2 if the player lost, 0 if the
     *         outcome is undetermined.
     */
    protected abstract int computeResult();

    /**
     * Triggers the high-score entry flow after a game ends.
     */
    protected final void showScoreEntry() {
        // Music is released first because every branch below leaves this screen.
        releaseMusic();
        ((MainCanvas) getCanvas()).setLoggedIn(true);
        // Applies when a run did not end in result -1 and was not practice. It clears the saved
        // round and score, records round - 1 as the last round, and then picks the next screen
        // from the high-score table.
        if (result != -1 && !practiceMode) {
            ((StarTVMIDlet) getCanvas().getMidlet()).setSavedRound(-1);
            ((StarTVMIDlet) getCanvas().getMidlet()).setSavedScore(0);
            ((StarTVMIDlet) getCanvas().getMidlet()).setLastRound(round - 1);
            ((StarTVMIDlet) getCanvas().getMidlet()).saveProgress(true);

            // is new high score?
            int[] highScores = ((StarTVMIDlet) getCanvas().getMidlet()).getScores();
            // The first stored score lower than the run's score leads to the nickname screen, with
            // the score passed as text bytes. With scores 500, 300, 100 and a run score of 200,
            // the loop stops at the third entry. If no entry is lower, or the table is empty, the
            // HighScore screen follows.
            for (int i = 0; i < highScores.length; i++) {
                if (highScores[i] < score) {
                    ((MainCanvas) getCanvas()).changeScreen(new Message(1, "NickName", Integer.toString(score).getBytes(), null), this, getCanvas());
                    return;
                }
            }
            ((MainCanvas) getCanvas()).changeScreen(new Message(1, "HighScore", Integer.toString(0).getBytes(), null), this, getCanvas());
            return;
        }
        // A -1 loss or a practice run skips saving. Practice mode is cleared before going back to
        // the main menu.
        practiceMode = false;
        ((MainCanvas) getCanvas()).changeScreen(new Message(1, "MainMenu", Integer.toString(0).getBytes(), null), this, getCanvas());
    }

    /**
     * Advances the internal state machine once per frame.
     */
    protected final void update() {
        // A running transition replaces the whole frame update. Once phase 5 clears
        // transitionPending, the -5 key is replayed through onKey. onKey now finds no transition
        // and continues the flow that started it: the next intro, the main menu or the result
        // message.
        if (transitionPhase != -1) {
            advanceTransition();
            if (!transitionPending) {
                transitionDone = false;
                onKey(-5, 0L);
            }
            return;
        }
        // State 6 keeps ticking for 2000 ms, then moves to state 3 if more rounds remain. On the
        // last round or in practice it stays in state 6 and waits for the -5 key.
        if (state == 6) {
            // The 2000 ms are measured from stateStartTime, which setState refreshes only for
            // states 3, 4 and 5.
            if (System.currentTimeMillis() - stateStartTime <= 2000L) {
                tick();
                return;
            }
            if (!practiceMode && round < lastRound) {
                setState(3);
                return;
            }
        } else if (state == 4) {
            // State 4 only ticks here, and it leaves through the -5 key in onKey.
            tick();
            return;
        } else if (state == 5) {
            // State 5 lasts just over 1000 ms from its entry, then starts play. tick still runs on
            // the frame of the change.
            if (System.currentTimeMillis() - stateStartTime > 1000L) {
                setState(2);
            }
            tick();
            return;
        } else if (state == 2) {
            // Any state other than 2, 4, 5 and 6 gets no work and no tick from update.
            checkResult();
        }
    }

    /**
     * Derived classes implement their per-frame logic here.
     */
    protected abstract void tick();

    /**
     * Called from update only in state 2, and the getState check below repeats that guard.
     */
    private void checkResult() {
        if (getState() == 2) {
            result = computeResult();
            // The outcome is undecided, so the game keeps running for this frame.
            if (result == 0) {
                tick();
                return;
            }
            // Cheat mode turns any decided result, win or loss, into a win.
            if (cheatMode) {
                result = 1;
                setState(6);
                return;
            }
            // Both -2 and -1 go to state 7. Any other nonzero value leaves the state at 2 and
            // skips tick for this frame.
            if (result == -2) {
                setState(7);
                return;
            }
            if (result == 1) {
                setState(6);
                return;
            }
            if (result == -1) {
                setState(7);
            }
        }
    }

    /**
     * Stores the state first, then applies side effects. Several branches call prepareGame,
     * showMessage or even setState again, so state may already differ when this returns. State 18
     * records a billing request, stores settings and leaves for the Billing screen.
     */
    public final void setState(int newState) {
        state = newState;
        // Only state 2 gets the menu command. Every other state stops music and clears both
        // commands, which later branches may set again.
        if (newState != 2) {
            stopMusic();
            ((MainCanvas) getCanvas()).setCommands(null, null);
        } else {
            ((MainCanvas) getCanvas()).setCommands(MainCanvas.menuLabel, null);
        }
        // stateStartTime is refreshed only for these three states. All other timed checks read the
        // value they left.
        if (newState == 3 || newState == 4 || newState == 5) {
            stateStartTime = System.currentTimeMillis();
        }
        if (newState == 2) {
            if (timerStarted) {
                timer.start();
            }
        } else if (newState == 0) {
            // Outside practice, entering state 0 saves the round, round - 1 as the last round, and
            // the score. loadAssets can then restore the score whenever round is not 0.
            if (!practiceMode) {
                ((StarTVMIDlet) getCanvas().getMidlet()).setSavedRound(round);
                ((StarTVMIDlet) getCanvas().getMidlet()).setLastRound(round - 1);
                ((StarTVMIDlet) getCanvas().getMidlet()).setSavedScore(score);
                ((StarTVMIDlet) getCanvas().getMidlet()).saveProgress(true);
            }
            // prepareGame runs before the intro popup text is built.
            prepareGame();
            showMessage(MainCanvas.miniGameTitle + " - " + subtitle, title);
        } else if (newState == 1) {
            showMessage(MainCanvas.goalTitle, infoText);
        } else if (newState == 6) {
            // A win advances round outside practice. On reaching lastRound, or in practice, the
            // final win message is prepared, and paint shows it only after 2000 ms.
            if (!practiceMode) {
                round++;
            }
            if (round == lastRound || practiceMode) {
                prepareGame();
                showMessage(MainCanvas.resultTitle, winMessage);
            }
            stopMusic();
        } else if (newState == 7) {
            stopMusic();
            // showResultMessage moves straight on to state 8, so state 7 never lasts past this
            // call.
            showResultMessage();
        } else if (newState == 3 && getRound() > 0) {
            prepareGame();
            showMessage(MainCanvas.resultTitle, failMessage);
            releaseMusic();
            resetRoundInputs();
        } else if (newState == 5) {
            // Entering state 5 resumes the current track, so music runs through the go box and
            // into play.
            resumeMusic();
        } else if (newState == 11) {
            ((MainCanvas) getCanvas()).setCommands(null, null);
        } else if (newState == 8) {
            // A -1 loss gets a lose popup, which the -5 key later turns into score entry. A result
            // of 1 goes to score entry at once.
            if (result == -1) {
                prepareGame();
                showMessage(MainCanvas.resultTitle, loseMessage);
            } else if (result == 1) {
                showScoreEntry();
            }
        } else if (newState == 17) {
            // State 17 is the pause popup, with the yes and no labels as commands. onNotify
            // handles its keys.
            showMessage(MainCanvas.pauseTitle, MainCanvas.pauseText);
            ((MainCanvas) getCanvas()).setCommands(MainCanvas.yesLabel, MainCanvas.noLabel);
        } else if (newState == 18) {
            ((StarTVMIDlet) getCanvas().getMidlet()).setBillingRequested(true);
            ((StarTVMIDlet) getCanvas().getMidlet()).storeSettings();
            ((MainCanvas) getCanvas()).changeScreen(new Message(1, "Billing", null, null), this, getCanvas());
        }
    }

    /**
     * Paints the current screen.  This method delegates to
     * {@link #renderContent(Graphics)} then draws any popups depending
     * on the current state.
     */
    public final void paint(Graphics graphics) {
        // A running transition owns the screen, so neither game content nor popups are drawn.
        if (transitionPhase != -1) {
            drawTransition(graphics);
            return;
        }

        // Let subclass paint the game content first
        renderContent(graphics);

        // Draw popup (if any)
        if (state == 0 || state == 11 || state == 1) {
            // States 0, 1 and 11 all show the popup built by the last showMessage.
            ListPopup.drawPopupText(graphics, header);
            ListPopup.drawList(graphics, wrappedLines);
        } else if (state == 8) {
            // In state 8, only a -1 loss shows a popup.
            if (result == -1) {
                ListPopup.drawPopupText(graphics, header);
                ListPopup.drawList(graphics, wrappedLines);
            }
        } else if (state == 6) {
            // The win popup shows only after 2000 ms, and only on the last round or in practice.
            // Earlier frames show just the game.
            if (System.currentTimeMillis() - stateStartTime > 2000L && (practiceMode || round == lastRound)) {
                ListPopup.drawPopupText(graphics, header);
                ListPopup.drawList(graphics, wrappedLines);
            }
        } else if (state == 3) {
            ListPopup.drawPopupText(graphics, header);
            ListPopup.drawList(graphics, wrappedLines);
        } else if (state == 4) {
            // Draws two rounded boxes, the outer one 2 pixels larger on each side than the inner.
            // With a label 40 pixels wide and horizontalMargin 4, the inner box is 48 wide and the
            // outer box 52.
            graphics.setColor(ListPopup.highlightColors[0]);
            graphics.fillRoundRect(getScreenWidth() / 2 - font.stringWidth(primaryLabel) / 2 - ListPopup.horizontalMargin - 2,
                    getScreenHeight() / 2 - font.getHeight() / 2 - ListPopup.verticalMargin - 2, font.stringWidth(primaryLabel) + (ListPopup.horizontalMargin + 2) * 2,
                    font.getHeight() + (ListPopup.verticalMargin + 2) * 2, 5, 5);
            graphics.setColor(ListPopup.highlightColors[1]);
            graphics.fillRoundRect(getScreenWidth() / 2 - font.stringWidth(primaryLabel) / 2 - ListPopup.horizontalMargin,
                    getScreenHeight() / 2 - font.getHeight() / 2 - ListPopup.verticalMargin, font.stringWidth(primaryLabel) + ListPopup.horizontalMargin * 2,
                    font.getHeight() + ListPopup.verticalMargin * 2, 5, 5);
            font.drawString(graphics, primaryLabel, (getScreenWidth() - font.stringWidth(primaryLabel)) / 2,
                    getScreenHeight() / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else if (state == 5) {
            graphics.setColor(ListPopup.highlightColors[0]);
            graphics.fillRoundRect(getScreenWidth() / 2 - font.stringWidth(primaryLabel) / 2 - ListPopup.horizontalMargin - 2,
                    getScreenHeight() / 2 - font.getHeight() / 2 - ListPopup.verticalMargin - 2, font.stringWidth(primaryLabel) + (ListPopup.horizontalMargin + 2) * 2,
                    font.getHeight() + (ListPopup.verticalMargin + 2) * 2, 5, 5);
            graphics.setColor(ListPopup.highlightColors[1]);
            graphics.fillRoundRect(getScreenWidth() / 2 - font.stringWidth(primaryLabel) / 2 - ListPopup.horizontalMargin,
                    getScreenHeight() / 2 - font.getHeight() / 2 - ListPopup.verticalMargin, font.stringWidth(primaryLabel) + ListPopup.horizontalMargin * 2,
                    font.getHeight() + ListPopup.verticalMargin * 2, 5, 5);
            // The box is sized from primaryLabel, while secondaryLabel is the text written in it,
            // centred on its own width.
            font.drawString(graphics, secondaryLabel, (getScreenWidth() - font.stringWidth(secondaryLabel)) / 2,
                    getScreenHeight() / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else if (state == 17) {
            ListPopup.drawPopupText(graphics, header);
            ListPopup.drawList(graphics, wrappedLines);
        }
        // Cheat mode badge
        if (cheatMode) {
            // The badge is a red circle whose diameter is the width of " C ". It sits in the
            // bottom-right corner with the text drawn over it.
            int alertX = getScreenWidth() - font.stringWidth(" C ");
            int alertY = getScreenHeight() - font.stringWidth(" C ");
            graphics.setColor(0xff0000);
            graphics.fillArc(alertX, alertY,
                    font.stringWidth(" C "), font.stringWidth(" C "), 0, 360);
            font.drawString(graphics, " C ", alertX, alertY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the background and any game objects.  Subclasses must
     * implement this method instead of overriding paint.
     */
    protected abstract void renderContent(Graphics graphics);

    /**
     * Draws an updated score box.
     */
    protected final void drawScoreBox(Graphics graphics) {
        graphics.setColor(0x000000);
        // A black rounded rectangle, 1 pixel larger on each side, frames the 48 by 16 fill. The
        // digits are centred at the box centre, 24 and 8 pixels in.
        graphics.fillRoundRect(scoreBoxX - 1, scoreBoxY - 1, 50, 18, 3, 3);
        // setColor ignores the top byte, leaving the RGB value 0x012F4C.
        graphics.setColor(0xFF012F4C);
        graphics.fillRoundRect(scoreBoxX, scoreBoxY, 48, 16, 3, 3);
        drawDigits(graphics, String.valueOf(score), scoreBoxX + 24, scoreBoxY + 8);
    }

    /**
     * Draws the timer image and optionally the current time.
     */
    protected final void drawClock(Graphics graphics, boolean showTime) {
        // Requires loadClockAssets to have set clockImage and clockPos.
        graphics.drawImage(clockImage, clockPos[0], clockPos[1], Graphics.TOP | Graphics.LEFT);
        if (showTime) {
            drawTime(graphics);
        }
    }

    private void drawTime(Graphics graphics) {
        // The time shows only during play and on the pause popup. Other states draw the clock face
        // alone.
        if (getState() != 2 && getState() != 17) {
            return;
        }
        // The cast binds before the division, so the long time becomes an int and then whole
        // seconds are taken.
        int seconds = (int) getTimer().getTime() / 1000;
        String text;
        // Single-digit minutes and seconds get a leading zero. For example, 125000 ms gives 02:05
        // and 754000 ms gives 12:34. Minutes are not capped at two digits.
        if (seconds / 60 > 9) {
            if (seconds % 60 > 9) {
                text = "" + seconds / 60 + ":" + seconds % 60;
            } else {
                text = "" + seconds / 60 + ":" + "0" + seconds % 60;
            }
        } else {
            if (seconds % 60 > 9) {
                text = "0" + seconds / 60 + ":" + seconds % 60;
            } else {
                text = "0" + seconds / 60 + ":" + "0" + seconds % 60;
            }
        }
        // Centred horizontally on the clock image, timerYOffset pixels below its top.
        drawDigits(graphics, text, clockPos[0] + clockImage.getWidth() / 2, clockPos[1] + timerYOffset);
    }

    protected final void drawDigits(Graphics graphics, String text, int x, int y) {
        // Draw each character separately using the digit sprite sheet.
        for (int i = 0; i < text.length(); i++) {
            // A character other than 0-9 or ':' keeps the frame left by the previous character.
            String ch = text.substring(i, i + 1);
            if (ch.equals("0")) {
                digitSprite.setFrame(0);
            } else if (ch.equals("1")) {
                digitSprite.setFrame(1);
            } else if (ch.equals("2")) {
                digitSprite.setFrame(2);
            } else if (ch.equals("3")) {
                digitSprite.setFrame(3);
            } else if (ch.equals("4")) {
                digitSprite.setFrame(4);
            } else if (ch.equals("5")) {
                digitSprite.setFrame(5);
            } else if (ch.equals("6")) {
                digitSprite.setFrame(6);
            } else if (ch.equals("7")) {
                digitSprite.setFrame(7);
            } else if (ch.equals("8")) {
                digitSprite.setFrame(8);
            } else if (ch.equals("9")) {
                digitSprite.setFrame(9);
            } else if (ch.equals(":")) {
                digitSprite.setFrame(10);
            }
            // Positions glyph i around the centre x, with each term truncated by integer division.
            // With 10-pixel frames, a gap of 2 and text of length 2 at x = 100, the start is 100 -
            // 8 - 5 = 87 and each step is 13, so the glyphs land at 87 and 100.
            digitSprite.setPosition(
                    x - (digitSprite.getWidth() - digitGap) * text.length() / 2
                            - digitSprite.getWidth() / 2 * text.length() / 2 +
                            (digitSprite.getWidth() +
                                    digitSprite.getWidth() / 2 - digitGap) * i,
                    y - digitSprite.getHeight() / 2);
            digitSprite.paint(graphics);
        }
    }

    public final boolean isFinished() {
        // True only between a transition's save step and its end.
        return transitionDone;
    }

    protected final void startTransition(Image image, String fileName) {
        // Only arms the transition. It starts when -5 arrives in state 3, or in state 6 during
        // practice or on the last round.
        transitionPending = true;
        transitionImage = image;
        transitionText = fileName;
    }

    /**
     * Advances the transition animation by one frame.
     */
    protected final void advanceTransition() {
        // Phase 1 counts transitionLength ticks (50), then shows the confirm/cancel keys. Phase 2
        // waits for a soft key. Phase 3 saves the image once, and goes on to phase 5 if that
        // fails. Phase 4 runs half the length (25 ticks). Phase 5 frees the image and text and
        // ends the transition.
        switch (transitionPhase) {
            case 1:
                transitionTicks++;
                if (transitionTicks == transitionLength) {
                    transitionTicks = 0;
                    ((MainCanvas) getCanvas()).setCommands(MainCanvas.yesLabel, MainCanvas.noLabel);
                    ListPopup.reset();
                    transitionPhase = 2;
                }
                break;
            case 2:
                break;
            case 3:
                // Set before the save, so isFinished is true from this frame on, whether or not
                // the save succeeds.
                transitionDone = true;
                transitionPhase = (byte) (saveTransitionImage() ? 4 : 5);
                break;
            case 4:
                transitionTicks++;
                // Half of 50 gives 25 ticks before cleanup.
                if (transitionTicks == transitionLength / 2) {
                    transitionTicks = 0;
                    transitionPhase = 5;
                }
                break;
            case 5:
                // Clearing transitionPending lets update replay the -5 key on this same frame.
                transitionImage = null;
                transitionText = null;
                System.gc();
                transitionPending = false;
                transitionPhase = -1;
                break;
            default:
                break;
        }
    }

    private boolean saveTransitionImage() {
        // BmpEncoder.save receives the image and the text given to startTransition as its file
        // name. A false result sends phase 3 straight to cleanup.
        BmpEncoder encoder = new BmpEncoder();
        return encoder.save(transitionImage, transitionText);
    }

    protected final void drawTransition(Graphics graphics) {
        // Outlines the screen edge in the current colour before drawing the centred image.
        graphics.drawRect(0, 0, getScreenWidth(), getScreenHeight());
        drawTransitionImage(graphics);
        switch (transitionPhase) {
            case 2:
                // Phase 2 shows the MainCanvas tip lines in a popup with no header, while the yes
                // and no commands wait.
                ListPopup.drawPopupText(graphics, null);
                ListPopup.drawList(graphics, MainCanvas.tipLines);
                break;
            case 3:
                font.drawString(graphics, MainCanvas.savingText,
                        getScreenWidth() - font.stringWidth(MainCanvas.savingText), getScreenHeight() - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                font.drawString(graphics, MainCanvas.shareText,
                        getScreenWidth() - font.stringWidth(MainCanvas.shareText), getScreenHeight() - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    protected final void drawTransitionImage(Graphics graphics) {
        // Requires transitionImage, which phase 5 clears. paint calls this only while a phase is
        // set.
        graphics.drawImage(transitionImage, getScreenWidth() / 2 - transitionImage.getWidth() / 2,
                getScreenHeight() / 2 - transitionImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Handles up/down key actions while listing popup rows.
     */
    private void handleMenuKey(int key) {
        switch (key) {
            // -2 scrolls the popup list forward one row and -1 back one row. Other keys are
            // ignored.
            case -2:
                ListPopup.scrollBy(1);
                break;
            case -1:
                ListPopup.scrollBy(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Handles soft key presses during the transition phase.  This
     * method is invoked from {@link #onNotify(int,String)}.
     */
    private void handleTransitionKey(int key, String name) {
        // Keys count only in phase 2: -6 goes to the save step and -7 skips to cleanup. Any key
        // pressed there clears the commands.
        if (transitionPhase == 2) {
            if (key == -6) {
                transitionPhase = 3;
            } else if (key == -7) {
                transitionPhase = 5;
            }
            ((MainCanvas) getCanvas()).setCommands(null, null);
        }
    }

    protected final void setProgress(int percent) {
        progress = percent;
        // Each step pauses 100 ms, whatever the percent. The value is only stored for getProgress.
        try {
            Thread.sleep(100L);
        } catch (Exception ex) {
            // ignore
        }
    }

    public final int getProgress() {
        return progress;
    }

    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding always pauses an existing timer. Showing resumes it only in state 2, so a paused
        // or finished game stays stopped.
        if (timer != null) {
            if (!visible) {
                timer.pause();
                return;
            }
            if (state == 2) {
                timer.resume();
            }
        }
    }

    public final void setActive(boolean active) {
        super.setActive(active);
        if (timer != null) {
            // Works like setVisible, except that music follows the timer too. With no timer yet,
            // neither the timer nor music is touched.
            if (!active) {
                timer.pause();
                stopMusic();
                return;
            }
            if (state == 2) {
                timer.resume();
                resumeMusic();
            }
        }
    }

    protected final void playMusic(String track) {
        // Any current track is stopped and released before the new one starts.
        if (currentTrack != null) {
            stopMusic();
            releaseMusic();
        }
        // With sound off, currentTrack stays null, so later stop, resume and release calls do
        // nothing.
        if (((StarTVMIDlet) getCanvas().getMidlet()).isSoundOn()) {
            currentTrack = track;
            ((MainCanvas) getCanvas()).playSound(currentTrack);
        }
    }

    protected final void playSound(String track) {
        if (((StarTVMIDlet) getCanvas().getMidlet()).isSoundOn()) {
            ((MainCanvas) getCanvas()).playSound(track);
        }
    }

    protected final void resumeMusic() {
        // Replays the current track through playSoundLooped. Nothing plays if no track was set.
        if (currentTrack != null) {
            ((MainCanvas) getCanvas()).playSoundLooped(currentTrack, -1);
        }
    }

    protected final void playClip(String track) {
        // resumeSound runs first, then the clip plays once.
        if (((StarTVMIDlet) getCanvas().getMidlet()).isSoundOn()) {
            resumeSound();
            ((MainCanvas) getCanvas()).playSoundOnce(track);
        }
    }

    protected final void stopMusic() {
        // Pauses music without forgetting the track, so resumeMusic can play it again.
        // releaseMusic is the call that forgets it.
        if (currentTrack != null) {
            ((MainCanvas) getCanvas()).pauseMusic();
        }
    }

    protected final void resumeSound() {
        if (((StarTVMIDlet) getCanvas().getMidlet()).isSoundOn()) {
            // Any exception from the canvas call is swallowed.
            try {
                ((MainCanvas) getCanvas()).resumeMusic();
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    protected final void releaseMusic() {
        if (currentTrack != null) {
            ((MainCanvas) getCanvas()).stopMusic();
            currentTrack = null;
        }
    }

    public void pause() {
        // Only play (state 2) opens the pause popup. In every state, the timer and music are
        // paused.
        if (state == 2) {
            setState(17);
        }
        if (timer != null) {
            timer.pause();
        }
        stopMusic();
    }

    public void clearPauseRequest() {
        if (pauseRequested) {
            pauseRequested = false;
        }
    }

    public void resume() {
        clearPauseRequest();
        if (!pauseRequested) {
            // When reached from the pause popup, state is 17 here, so this check fails.
            // setState(2) below then calls timer.start if startTimer was used.
            if (state == 2 && timer != null) {
                timer.resume();
            }
            resumeMusic();
            ((MainCanvas) getCanvas()).setCommands(MainCanvas.menuLabel, null);
            setState(2);
        }
    }

    protected final void vibrate(int ms) {
        // Vibrates only when the MIDlet's vibration setting is on. Requires loadAssets to have set
        // vibration.
        if (((StarTVMIDlet) getCanvas().getMidlet()).isVibrationOn()) {
            vibration.vibrate(ms);
        }
    }

    protected void onNotify(int key, String name) {
        // During a transition, every notified key goes to handleTransitionKey.
        if (transitionPhase != -1) {
            handleTransitionKey(key, name);
            return;
        }
        // -6 pauses during play. Pressed again on the pause popup, it stores round in
        // MenuScreen.resumeRound and leaves for the main menu. -7 on the pause popup resumes play.
        if (key == -6) {
            if (state == 2) {
                pause();
                return;
            }
            if (state == 17) {
                MenuScreen.resumeRound = round;
                ((MainCanvas) getCanvas()).changeScreen(new Message(1, "MainMenu", Integer.toString(0).getBytes(), null), this, getCanvas());
            }
        } else if (key == -7 && state == 17) {
            resume();
        }
    }

    protected void onKey(int key, long time) {
        // During a transition, this method only scrolls the popup list. The -5 that update replays
        // arrives after the transition is cleared.
        if (transitionPhase != -1) {
            handleMenuKey(key);
            return;
        }
        // States not listed, such as 2, 5, 7 and 17, ignore every key. State 18 gets only the
        // scroll keys, because the -5 switch has no branch for it.
        if (state != 0 && state != 11 && state != 1 && state != 3 && state != 6 && state != 4 && state != 8 && state != 18) {
            return;
        }
        switch (key) {
            case -5:
                // -5 walks the flow. It takes 0 to 1, 1 to 4 with the menu command, 11 back to
                // play with music, 3 to the next intro, 4 to 5 or billing, and 6 and 8 to their
                // endings.
                if (state == 0) {
                    setState(1);
                } else if (state == 1) {
                    ((MainCanvas) getCanvas()).setCommands(MainCanvas.menuLabel, null);
                    setState(4);
                } else if (state == 11) {
                    ((MainCanvas) getCanvas()).setCommands(MainCanvas.menuLabel, null);
                    setState(2);
                    resumeMusic();
                } else if (state == 3) {
                    // A pending transition runs first. update replays this key when it ends, so
                    // the intro follows the transition.
                    if (transitionPending) {
                        transitionPhase = 1;
                    } else {
                        setState(0);
                    }
                } else if (state == 6) {
                    // In practice, -5 ends the run at the main menu. Outside practice it acts only
                    // on the last round, opening the result message; earlier rounds leave state 6
                    // through update.
                    if (practiceMode) {
                        if (transitionPending) {
                            transitionPhase = 1;
                        } else {
                            practiceMode = false;
                            ((MainCanvas) getCanvas()).setLoggedIn(true);
                            ((MainCanvas) getCanvas()).changeScreen(new Message(1, "MainMenu", Integer.toString(0).getBytes(), null), this, getCanvas());
                        }
                    } else if (round == lastRound) {
                        if (transitionPending) {
                            transitionPhase = 1;
                        } else {
                            showResultMessage();
                        }
                    }
                } else if (state == 4) {
                    // Trial version: ask for purchase once the free rounds are used up
                    if (!AppLicense.isFullVersion() && getRound() >= AppLicense.getTrialRounds()) {
                        setState(18);
                    } else {
                        // Otherwise the go box shows, and update starts play after 1000 ms.
                        setState(5);
                    }
                } else if (state == 8) {
                    // Score entry follows only a -1 loss, and only more than 200 ms after
                    // stateStartTime. That time was last set on entering state 3, 4 or 5, not on
                    // entering state 8.
                    if (result == -1 && stateStartTime - System.currentTimeMillis() + 200L < 0L) {
                        showScoreEntry();
                    }
                }
                break;
            case -2:
                // The scroll keys act in every state that reaches the switch, including ones with
                // no popup drawn.
                ListPopup.scrollBy(1);
                break;
            case -1:
                ListPopup.scrollBy(-1);
                break;
            default:
                break;
        }
    }
}
