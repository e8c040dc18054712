/*
 * Runs a touch-driven chain-reaction bubble game on a full-screen canvas whose own thread draws
 * one frame of the current screen, sleeps frameDelay milliseconds and repeats. The integer state
 * picks the screen: 0 splash, 1 asset loading, 2 main menu, 3 level directions, 4 play, 5 final
 * score, 6 settings, 7 score sending and high-score listing. Pointer callbacks on the event thread
 * record coordinates and flags, and act at once on the pause, sound, settings and exit buttons.
 * The loop reads those flags for the other buttons and clears them after each frame. Network and
 * audio work runs on short helper threads that reach shared fields through the package-private
 * accessors, and the loop polls the status arrays they share to move on.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Implements Runnable so the canvas itself is the body of the game thread, which is started from
 * the constructor and again from showNotify after each hide.
 */
public final class BoomshineCanvas extends GameCanvas implements Runnable
{
	private Midlet midlet;
	private Display display;
	/**
	 * Set to null by shutdown and to a fresh thread by showNotify; run checks it on every pass, so
	 * clearing or replacing it ends any older loop.
	 */
	private Thread gameThread = null;
	/**
	 * Milliseconds slept after each frame; at 65 the loop runs at most about 15 frames a second.
	 */
	private int frameDelay;
	/**
	 * Counts splash frames; the splash gives way to loading once this passes 50, that is after 51
	 * frames, roughly 3.3 seconds of sleep at 65 ms.
	 */
	private int titleFrames;
	/**
	 * Written both by the loop and by the pointer callbacks; values 0 to 7 select the matching
	 * case in run.
	 */
	private int state;
	/**
	 * Screen to go back to when the settings or score screen is left; it starts at 2, so saving
	 * settings on a first run lands on the main menu.
	 */
	private int returnState;
	private boolean running;
	/**
	 * While this is set during play, the loop redraws only the pause button and leaves the bubbles
	 * untouched.
	 */
	private boolean paused;
	private boolean soundOn;
	/**
	 * pointerHeld marks a press not yet released or dragged, and tapPending marks a release whose
	 * point is in releaseX and releaseY; the loop clears both after every frame.
	 */
	private boolean pointerHeld;
	private boolean tapPending;
	private Graphics graphics;
	private Font defaultFont;
	/**
	 * Press point: it places the player's bubble and gives the starting row of a score-list swipe.
	 */
	private int pressX;
	private int pressY;
	private int releaseX;
	private int releaseY;
	private GameSettings settings;
	private Image titleImage;
	private Image sideImage;
	private Image flashImage;
	private ToggleSprite playButton;
	private ToggleSprite playAgainButton;
	private ToggleSprite viewScoresButton;
	private ToggleSprite scoreButton;
	private ToggleSprite submitScoreButton;
	private ToggleSprite soundButton;
	private ToggleSprite pauseButton;
	private ToggleSprite settingsButton;
	private ToggleSprite exitButton;
	private ToggleSprite yesButton;
	private ToggleSprite noButton;
	private ToggleSprite saveButton;
	private ToggleSprite backButton;
	private int level;
	private int totalScore;
	private int levelScore;
	private int goal;
	private int levelBallCount;
	/**
	 * Set when every bubble of the level was hit; it doubles the level's score when the goal is
	 * met and keeps the backlight flash and win sound from repeating.
	 */
	private boolean bonusAwarded;
	/**
	 * False means the directions screen must spawn a new set of bubbles; pressing play clears it,
	 * so the next visit to that screen spawns afresh.
	 */
	private boolean levelSpawned;
	private String message;
	private RgbColor messageColor;
	/**
	 * True from spawning until the player places a bubble, which keeps the level from ending in
	 * the frames before any bubble counts as settled.
	 */
	private boolean levelJustStarted;
	private Vector bubbles;
	/**
	 * The bubble the player places; it stays null until then, which both allows one placement per
	 * attempt and keeps the expand-and-chain branch idle.
	 */
	private Bubble playerBubble;
	/**
	 * Argument passed to Bubble.hold once a bubble has reached full size.
	 */
	private int holdFrames;
	private Random random;
	private Player music;
	private Player wipeoutSound;
	/**
	 * Two-flag arrays shared with helper threads through the accessors below; the score screen
	 * reads them to choose between waiting, failure and success.
	 */
	private boolean[] submitStatus;
	private boolean[] loadStatus;
	private boolean[] usageStatus;
	/**
	 * Frames counted while a failure message is shown on the score screen.
	 */
	private int waitTicks;
	private boolean submitting;
	private boolean loadingScores;
	private boolean scoreSubmitted;
	/**
	 * Entries shared with the score list and the fetching threads; it is emptied before each fetch
	 * or submit.
	 */
	private Vector scoreEntries;
	/**
	 * Holds the player's name, loaded from settings at start, and the final score once a submit is
	 * begun.
	 */
	private ScoreEntry playerEntry;
	private ScoreList scoreList;
	
	public BoomshineCanvas(Midlet _midlet, Display _display, GameSettings _settings) throws Exception
	{
		// true asks GameCanvas to suppress key events for the game keys.
		super(true);
		midlet = _midlet;
		display = _display;
		settings = _settings;
		setFullScreenMode(true);
		// This one Graphics is kept for the canvas's lifetime; each frame draws into its
		// off-screen buffer and flushGraphics shows it.
		graphics = getGraphics();
		defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		graphics.setFont(defaultFont);
		state = 0;
		returnState = 2;
		running = true;
		paused = false;
		soundOn = true;
		tapPending = false;
		pointerHeld = false;
		// An image that fails to load throws out of the constructor, before the game thread is
		// started.
		titleImage = Image.createImage("/images/navigation/title.png");
		sideImage = Image.createImage("/images/side.png");
		flashImage = Image.createImage("/images/flash.png");
		scoreSubmitted = false;
		loadingScores = false;
		submitting = false;
		scoreEntries = new Vector(100);
		usageStatus = new boolean[2];
		submitStatus = new boolean[2];
		loadStatus = new boolean[2];
		usageStatus[0] = usageStatus[1] = submitStatus[0] = submitStatus[1] = loadStatus[0] = loadStatus[1] = false;
		waitTicks = 0;
		
		bonusAwarded = false;
		levelSpawned = false;
		playerEntry = new ScoreEntry(settings.getPlayerName(), 0);
		
		frameDelay = 65;
		titleFrames = 0;
		
		// The loop starts last, after every field that states 0 and 1 read is set; buttons, audio
		// players and the random source are created only in state 1.
		gameThread = new Thread(this);
		gameThread.setPriority(Thread.MAX_PRIORITY);
		gameThread.start();
	}
	
	/**
	 * Called when the submit form closes with a command; only the submit command starts sending,
	 * and any other command only clears the touch flags here.
	 */
	public final void onFormSubmit(String command)
	{
		if(command.equals("submitFormSubmit"))
		{
			// Old entries are dropped and the submit flags reset before the worker starts, so the
			// sending screen never shows an earlier result.
			scoreEntries.removeAllElements();
			submitting = true;
			submitStatus[0] = submitStatus[1] = false;
			waitTicks = 0;
			// State 7 is set before the canvas is shown again, so its first frame draws the
			// sending message; returnState was set to 5 when the form was opened.
			state = 7;
			(new Thread(new ScoreSubmitter(this))).start();
			display.setCurrent(this);
		}
		// Any press or release recorded before the form opened is discarded here.
		tapPending = false;
		pointerHeld = false;
	}
	
	protected final void showNotify()
	{
		// Hiding the canvas stops the loop through shutdown, so showing it again needs a fresh
		// thread; the first show is skipped because the constructor's thread is still running.
		if(!running)
		{
			pointerHeld = false;
			tapPending = false;
			running = true;
			gameThread = new Thread(this);
			gameThread.setPriority(Thread.MAX_PRIORITY);
			gameThread.start();
			if(soundOn)
				(new Thread(new PlayerStarter(this))).start();
		}
	}
	
	protected final void hideNotify()
	{
		shutdown();
	}
	
	public final void shutdown()
	{
		// Hiding during play pauses the game and flips the button image, so the player comes back
		// to a paused level.
		if(state == 4 && !paused)
		{
			pauseButton.toggle();
			paused = true;
		}
		running = false;
		gameThread = null;
		try
		{
			// Any exception from the player is ignored, including the one raised when the canvas
			// is hidden before loading has created it.
			music.stop();
			music.deallocate();
		} catch(Exception e) { }
		// The player name is saved on every hide, so a name entered on the submit form outlives the
		// session.
		settings.setPlayerName(playerEntry.getName());
	}
	
	public final void run()
	{
		// A thread that a newer one has replaced (hidden and shown within one frame) ends here.
		while(running && gameThread == Thread.currentThread())
		{
			switch(state)
			{
				case 0:
					try
					{
						// Each splash frame redraws the whole screen and reloads the logo image,
						// until titleFrames passes 50.
						graphics.setColor(0, 0, 0);
						graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
						graphics.drawImage(titleImage, this.getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
						// The small font set here stays active afterwards.
						Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
						graphics.setFont(myFont);
						int y = 50 + titleImage.getHeight() + 30;
						graphics.setColor(255, 255, 255);
						graphics.drawString("version 1.1", this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
						y += myFont.getHeight();
						graphics.drawString("Quillfern Apps", this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
						y += myFont.getHeight();
						graphics.drawString("Copyright 2009", this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
						y += myFont.getHeight();
						graphics.drawString("All Rights Reserved.", this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
						y += 45;
						Image myImage = Image.createImage("/images/navigation/banner_logo.png");
						graphics.drawImage(myImage, this.getWidth() / 2, y, Graphics.VCENTER | Graphics.HCENTER);
						flushGraphics(0, 0, this.getWidth(), this.getHeight());
					} catch(Exception e)
					{
						e.printStackTrace();
					}
					titleFrames++;
					if(titleFrames > 50)
						state = 1;
					break;
				// Runs once: it builds every button, the score list, the random source and both
				// audio players, then moves on in the same frame; any exception inside the block
				// is swallowed and the state still changes below.
				case 1:
					try
					{
						Image myImage = Image.createImage("/images/navigation/play_button.png");
						playButton = new ToggleSprite(myImage, null, 16, (this.getHeight() - myImage.getHeight()) / 2);
						myImage = Image.createImage("/images/navigation/play_again_button.png");
						playAgainButton = new ToggleSprite(myImage, null, (this.getWidth() - myImage.getWidth()) / 2, (this.getHeight() - myImage.getHeight()) / 2);
						myImage = Image.createImage("/images/navigation/view_scores_button.png");
						viewScoresButton = new ToggleSprite(myImage, null, playAgainButton.getX() - playAgainButton.getWidth() - 4, this.getHeight() / 2 - myImage.getHeight() - 2);
						myImage = Image.createImage("/images/navigation/submit_score_button.png");
						submitScoreButton = new ToggleSprite(myImage, null, playAgainButton.getX() - playAgainButton.getWidth() - 4, this.getHeight() / 2 + 2);
						Image myImage2 = Image.createImage("/images/navigation/sound_on_button.png");
						Image myImage3 = Image.createImage("/images/navigation/sound_off_button.png");
						soundButton = new ToggleSprite(myImage2, myImage3, 4, this.getHeight() - myImage2.getHeight() - 4);
						myImage = Image.createImage("/images/navigation/unpaused_button.png");
						myImage2 = Image.createImage("/images/navigation/paused_button.png");
						// Each bottom-bar x adds the widths to its left plus 4 pixels per gap:
						// with sound and pause buttons each 40 wide, pause sits at 48 and settings
						// at 92.
						pauseButton = new ToggleSprite(myImage2, myImage, soundButton.getWidth() + 8, this.getHeight() - myImage.getHeight() - 4);
						myImage2 = Image.createImage("/images/navigation/settings_button.png");
						settingsButton = new ToggleSprite(myImage2, null, soundButton.getWidth() + pauseButton.getWidth() + 12, this.getHeight() - myImage2.getHeight() - 4);
						myImage2 = Image.createImage("/images/navigation/score_button.png");
						scoreButton = new ToggleSprite(myImage2, null, soundButton.getWidth() + pauseButton.getWidth() + settingsButton.getWidth() + 16, this.getHeight() - myImage2.getHeight() - 4);
						myImage2 = Image.createImage("/images/navigation/exit_button.png");
						exitButton = new ToggleSprite(myImage2, null, soundButton.getWidth() + pauseButton.getWidth() + settingsButton.getWidth() + scoreButton.getWidth() + 20, this.getHeight() - myImage2.getHeight() - 4);
						myImage2 = Image.createImage("/images/navigation/back_button.png");
						backButton = new ToggleSprite(myImage2, null, this.getWidth() - myImage2.getWidth() - 4, this.getHeight() - myImage2.getHeight() - 4);
						myImage = Image.createImage("/images/navigation/yes_button.png");
						myImage2 = Image.createImage("/images/navigation/yes_pressed_button.png");
						yesButton = new ToggleSprite(myImage, myImage2, 60, this.getHeight() / 2 - myImage.getHeight() - 16);
						myImage = Image.createImage("/images/navigation/no_button.png");
						myImage2 = Image.createImage("/images/navigation/no_pressed_button.png");
						noButton = new ToggleSprite(myImage, myImage2, 60, this.getHeight() / 2 + 32);
						myImage = Image.createImage("/images/navigation/save_button.png");
						saveButton = new ToggleSprite(myImage, null, 4, this.getHeight() - myImage.getHeight() - 4);
						// The yes/no pair starts from the stored choice, so the settings screen
						// shows what is saved.
						if(settings.isUsageReporting())
						{
							yesButton.setToggled(true);
							noButton.setToggled(false);
						} else
						{
							yesButton.setToggled(false);
							noButton.setToggled(true);
						}
						scoreList = new ScoreList(scoreEntries, 14, 40, this.getWidth() - 28, this.getHeight() - 100, graphics);
						random = new Random();
						random.setSeed(System.currentTimeMillis());
						message = null;
						messageColor = new RgbColor(255, 0, 0);
						level = 1;
						levelScore = 0;
						totalScore = 0;
						bubbles = new Vector(100);
						playerBubble = null;
						holdFrames = 8;
						music = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/Boomshine_80kbps.mp3"), "audio/mpeg");
						music.prefetch();
						music.realize();
						// A loop count of -1 makes the music repeat without end once it is
						// started.
						music.setLoopCount(-1);
						wipeoutSound = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/Boomshine_wipeout.mp3"), "audio/mpeg");
						wipeoutSound.prefetch();
						wipeoutSound.realize();
					} catch(Exception e) { }
					// The settings screen comes first on a first run, which lasts until the
					// settings are saved.
					if(settings.isFirstRun())
						state = 6;
					else
						state = 2;
					break;
				case 2: //main menu
					// Only play and score are checked here, because sound, settings and exit are
					// handled by pointerReleased.
					if(tapPending)
					{
						if(playButton.contains(releaseX, releaseY))
						{
							// Usage reporting runs on its own thread, and only when the stored
							// setting allows it.
							if(settings.isUsageReporting())
								(new Thread(new UsageReporter(this))).start();
							display.vibrate(75);
							state = 3;
						} else if(scoreButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							// Entries are cleared and loadStatus reset before the fetch thread
							// starts; returnState 2 makes the back button return here.
							scoreEntries.removeAllElements();
							submitting = false;
							loadingScores = true;
							loadStatus[0] = loadStatus[1] = false;
							waitTicks = 0;
							(new Thread(new FetchTask(this))).start();
							returnState = 2;
							state = 7;
						}
					}
					// The menu is redrawn in full every frame, and the credit lines are rebuilt as
					// text sprites each time, each further line placed one font height to the
					// left.
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
					graphics.drawImage(titleImage, this.getWidth() - 28, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
					Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
					Sprite s = TextSprites.createTextSprite("by Alex Sample (www.gamedev.example)", myFont, new RgbColor(255, 255, 255), new RgbColor(0, 0, 0), 1, 5);
					s.setPosition(this.getWidth() - titleImage.getWidth() - 28 - 20 - myFont.getHeight(), (this.getHeight() - s.getHeight()) / 2);
					s.paint(graphics);
					myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					s = TextSprites.createTextSprite("music by Jordan Tune (www.composer.example)", myFont, new RgbColor(255, 255, 255), new RgbColor(0, 0, 0), 1, 5);
					s.setPosition(this.getWidth() - titleImage.getWidth() - 28 - 36 - myFont.getHeight() - myFont.getHeight(), (this.getHeight() - s.getHeight()) / 2);
					s.paint(graphics);
					s = TextSprites.createTextSprite("port permissible to Quillfern Apps", myFont, new RgbColor(255, 255, 255), new RgbColor(0, 0, 0), 1, 5);
					s.setPosition(this.getWidth() - titleImage.getWidth() - 28 - 36 - myFont.getHeight() - myFont.getHeight() - myFont.getHeight(), (this.getHeight() - s.getHeight()) / 2);
					s.paint(graphics);
					s = TextSprites.createTextSprite("(www.quillfernapps.example)", myFont, new RgbColor(255, 255, 255), new RgbColor(0, 0, 0), 1, 5);
					s.setPosition(this.getWidth() - titleImage.getWidth() - 28 - 36 - myFont.getHeight() - myFont.getHeight() - myFont.getHeight() - myFont.getHeight(), (this.getHeight() - s.getHeight()) / 2);
					s.paint(graphics);
					playButton.paint(graphics);
					soundButton.paint(graphics);
					settingsButton.paint(graphics);
					scoreButton.paint(graphics);
					exitButton.paint(graphics);
					flushGraphics();
					break;
				case 3: //showing directions
					// Play is checked before spawning: a tap on it clears levelScore and
					// levelSpawned and leaves at once, keeping the bubbles spawned on an earlier
					// frame.
					if(tapPending)
					{
						if(playButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							if(soundOn)
								(new Thread(new StopStartTask(this))).start();
							playerBubble = null;
							state = 4;
							bonusAwarded = false;
							levelSpawned = false;
							levelScore = 0;
							break;
						}
					}
					// Spawning comes before the text because spawnBubbles sets goal and
					// levelBallCount, which the level line shows in this same frame. Level 13
					// never reaches this switch, since passing level 12 leads to the final screen.
					if(!levelSpawned)
					{
						// holdFrames is set with each new set, 8, raised to 9 only for levels 11 and
						// 12, making later bubbles hold longer.
						holdFrames = 8;
						switch(level)
						{
							case 1:
								this.spawnBubbles(1, 5);
								break;
							case 2:
								this.spawnBubbles(2, 10);
								break;
							case 3:
								this.spawnBubbles(3, 15);
								break;
							case 4:
								this.spawnBubbles(5, 20);
								break;
							case 5:
								this.spawnBubbles(7, 25);
								break;
							case 6:
								this.spawnBubbles(10, 30);
								break;
							case 7:
								this.spawnBubbles(15, 35);
								break;
							case 8:
								this.spawnBubbles(21, 40);
								break;
							case 9:
								this.spawnBubbles(27, 45);
								break;
							case 10:
								this.spawnBubbles(33, 50);
								break;
							case 11:
								holdFrames = 9;
								this.spawnBubbles(44, 55);
								break;
							case 12:
								holdFrames = 9;
								this.spawnBubbles(55, 60);
								break;
						}
					}
					// Lines are laid out around ind, four fifths of the width: on a 240-wide
					// screen ind is 192, with the message one font height to its right and the
					// headings one and three font heights to its left.
					int fontHeight = graphics.getFont().getHeight();
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
					int ind = this.getWidth() - (this.getWidth() / 5);
					if(message != null)
					{
						Sprite s2 = TextSprites.createTextSprite(message, defaultFont, messageColor, new RgbColor(0, 0, 0), 1, 5);
						s2.setPosition(ind + fontHeight, (this.getHeight() - s2.getHeight()) / 2);
						s2.paint(graphics);
					}
					Sprite s2 = TextSprites.createTextSprite("Directions", defaultFont, new RgbColor(0, 0, 255), new RgbColor(0, 0, 0), 1, 5);
					s2.setPosition(ind - fontHeight, (this.getHeight() - s2.getHeight()) / 2);
					s2.paint(graphics);
					s2 = TextSprites.createTextSprite("Level " + level + ": Goal: " + goal + " out of " + levelBallCount, defaultFont, new RgbColor(255, 255, 255), new RgbColor(0, 0, 0), 1, 5);
					s2.setPosition(ind - fontHeight - fontHeight - fontHeight, (this.getHeight() - s2.getHeight()) / 2);
					s2.paint(graphics);
					// The play button moves to a third of the width here and keeps that x
					// afterwards, including on the main menu.
					playButton.setPosition(this.getWidth() / 3, playButton.getY());
					playButton.paint(graphics);
					s2 = TextSprites.createTextSprite("Current Score: " + totalScore, defaultFont, new RgbColor(255, 255, 255), new RgbColor(0, 0, 0), 1, 5);
					s2.setPosition(playButton.getX() - fontHeight - fontHeight, (this.getHeight() - s2.getHeight()) / 2);
					s2.paint(graphics);
					// levelScore still holds the finished level's score at this point, because it
					// is cleared only when play is pressed.
					if(bonusAwarded)
					{
						s2 = TextSprites.createTextSprite(levelScore + " bonus points", defaultFont, new RgbColor(255, 0, 0), new RgbColor(0, 0, 0), 1, 5);
						s2.setPosition(playButton.getX() - fontHeight - fontHeight - fontHeight, (this.getHeight() - s2.getHeight()) / 2);
						s2.paint(graphics);
					}
					soundButton.paint(graphics);
					settingsButton.paint(graphics);
					exitButton.paint(graphics);
					flushGraphics();
					break;
				case 4: //playing game
					// Only the pause button's area is repainted and flushed, so the frozen frame
					// stays on screen around it.
					if(paused)
					{
						graphics.setColor(0, 0, 0);
						graphics.fillRect(pauseButton.getX(), pauseButton.getY(), pauseButton.getWidth(), pauseButton.getHeight());
						pauseButton.paint(graphics);
						flushGraphics(pauseButton.getX(), pauseButton.getY(), pauseButton.getWidth(), pauseButton.getHeight());
						break;
					}
					// The player's bubble appears at the press point, not the release point, and
					// only outside the top and bottom 40-pixel bands; one is allowed per attempt
					// because playerBubble stays set until play is pressed again.
					if(pointerHeld && playerBubble == null && pressY > 40 && pressY < this.getHeight() - 40)
					{
						display.vibrate(40);
						playerBubble = new Bubble(pressX, pressY, 8, new RgbColor(200, 255, 200));
						playerBubble.setExpanding(true);
						// It is added before the loop below, so being settled puts it in the
						// expand-and-chain branch in this same frame.
						playerBubble.setSettled(true);
						bubbles.addElement(playerBubble);
						levelJustStarted = false;
					}
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
					Sprite s3 = TextSprites.createTextSprite("Points: " + levelScore + "/" + goal + " from " + levelBallCount, defaultFont, new RgbColor(255, 255, 255), new RgbColor(0, 0, 0), 0, 5);
					s3.setPosition(s3.getWidth() / 4, 4);
					s3.paint(graphics);
					// Counts settled, alive bubbles; once the player's bubble exists, only these
					// keep the level going.
					int bubblesLeftOnScreen = 0;
					for(int i = 0; i < bubbles.size(); i++)
					{
						Bubble b = (Bubble) bubbles.elementAt(i);
						// Until the player places a bubble this first branch never runs, so every
						// bubble only moves.
						if(playerBubble != null && b.isSettled() && b.isAlive())
						{
							bubblesLeftOnScreen++;
							if(b.isExpanding())
							{
								// Growth slows as the bubble swells, with steps of 3 below radius
								// 18, 2 below 38 and 1 below 56; after that hold decides, and
								// expansion ends when it returns false.
								if(b.getRadius() < 18)
									b.grow(3);
								else if(b.getRadius() >= 18 && b.getRadius() < 38)
									b.grow(2);
								else if(b.getRadius() >= 38 && b.getRadius() < 56)
									b.grow(1);
								else if(!b.hold(holdFrames))
									b.setExpanding(false);
							}
							// Once expanding stops, the radius drops 3 per frame until it is 10 or less,
							// and the bubble then dies, which ends its part in the chain.
							if(b.getRadius() > 10 && !b.isExpanding())
								b.grow(-3);
							if(b.getRadius() <= 10 && !b.isExpanding())
								b.setAlive(false);
							// Each frame, every settled bubble, growing or shrinking, tests the
							// others for overlap.
							checkChainHit(b);
						} else if(b.isAlive())
						{
							b.move();
							// dx flips when x leaves the range from minus size to width minus
							// size, and dy when y leaves the band from 40 minus size to height
							// minus 40 minus size, which keeps moving bubbles out of the top and
							// bottom strips.
							if(b.getX() < -b.getSize() || b.getX() > this.getWidth() - b.getSize())
								b.setVelocity(-b.getDx(), b.getDy());
							if(b.getY() < 40 - b.getSize() || b.getY() > this.getHeight() - 40 - b.getSize())
								b.setVelocity(b.getDx(), -b.getDy());
						}
						if(b.isAlive())
							b.paint(graphics);
					}
					// Side images and buttons are drawn after the bubbles, so bubbles pass beneath
					// them.
					graphics.drawImage(sideImage, 24, 0, Graphics.LEFT | Graphics.TOP);
					graphics.drawImage(sideImage, 0, this.getHeight() - sideImage.getHeight(), Graphics.LEFT | Graphics.TOP);
					soundButton.paint(graphics);
					pauseButton.paint(graphics);
					exitButton.paint(graphics);
					// The flash image overlays every frame once the goal is met, even while the
					// chain is still running.
					if(levelScore >= goal)
						graphics.drawImage(flashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
					flushGraphics();
					// Hitting every bubble, for example 5 of 5 on level 1, flashes the backlight
					// and plays the win sound once, guarded by bonusAwarded.
					if(levelScore == levelBallCount && !bonusAwarded)
					{
						display.flashBacklight(750);
						if(soundOn)
							(new Thread(new WinSoundPlayer(this))).start();
						bonusAwarded = true;
					}
					// Level 1 with no hits shows a hint and repeats. Meeting the goal adds
					// levelScore, twice with the bonus, and advances, so 5 of 5 on level 1 adds
					// 10. Falling short repeats the level, and 2 of 3 on level 3 shows the
					// near-miss line.
					if(!levelJustStarted && bubblesLeftOnScreen < 1)
					{
						if(level == 1 && levelScore == 0)
						{
							messageColor.set(255, 0, 0);
							message = "Try clicking next to a dot to set off a chain reaction.";
						} else if(levelScore >= goal)
						{
							messageColor.set(0, 255, 0);
							message = "Good job! You got " + levelScore + "/" + goal;
							totalScore += levelScore;
							if(bonusAwarded)
								totalScore += levelScore;
							level++;
						} else if(levelScore == goal - 1)
						{
							messageColor.set(0, 255, 0);
							message = "So close! Just one away!";
						} else
						{
							messageColor.set(255, 0, 0);
							message = "You failed to achieve your goal. You only got " + levelScore;
						}
						// Passing level 12 makes level 13 and leads to the final score screen; any
						// other outcome returns to the directions screen, which spawns that
						// level's bubbles afresh.
						if(level < 13)
							state = 3;
						else
							state = 5;
					}
					break;
				case 5: //final score screen
					if(tapPending)
					{
						// Play again resets score, level and the submitted flag, and returns to
						// directions with levelSpawned cleared so that level 1 spawns.
						if(playAgainButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							totalScore = 0;
							level = 1;
							levelScore = 0;
							message = null;
							playerBubble = null;
							scoreSubmitted = false;
							state = 3;
							bonusAwarded = false;
							levelSpawned = false;
						} else if(viewScoresButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							scoreEntries.removeAllElements();
							submitting = false;
							loadingScores = true;
							loadStatus[0] = loadStatus[1] = false;
							waitTicks = 0;
							(new Thread(new FinalScoreboardLoader(this))).start();
							returnState = 5;
							state = 7;
						} else if(!scoreSubmitted && submitScoreButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							scoreEntries.removeAllElements();
							// The total is copied into the player's entry here, so the form is
							// given the final score.
							playerEntry.setScore(totalScore);
							SubmitForm form = new SubmitForm(this, display, playerEntry);
							display.setCurrent(form);
							returnState = 5;
							return;
						}
					}
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
					myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					Sprite s4 = TextSprites.createTextSprite("Final Score: " + totalScore, myFont, new RgbColor(0, 0, 255), new RgbColor(0, 0, 0), 1, 5);
					s4.setPosition(this.getWidth() - myFont.getHeight() - myFont.getHeight(), (this.getHeight() - s4.getHeight()) / 2);
					s4.paint(graphics);
					s4 = TextSprites.createTextSprite("Good", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new RgbColor(0, 0, 255), new RgbColor(0, 0, 0), 1, 5);
					s4.setPosition(this.getWidth() - (this.getWidth() / 3), (this.getHeight() - s4.getHeight()) / 2);
					s4.paint(graphics);
					playAgainButton.paint(graphics);
					viewScoresButton.paint(graphics);
					submitScoreButton.paint(graphics);
					soundButton.paint(graphics);
					exitButton.paint(graphics);
					flushGraphics();
					break;
				case 6: //settings
					if(tapPending)
					{
						if(yesButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							yesButton.setToggled(true);
							noButton.setToggled(false);
						} else if(noButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							yesButton.setToggled(false);
							noButton.setToggled(true);
						} else if(saveButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							// Saving clears the first-run flag, so later starts skip this screen,
							// and returns to whichever screen opened it.
							settings.setFirstRun(false);
							if(yesButton.isToggled())
								settings.setUsageReporting(true);
							else
								settings.setUsageReporting(false);
							state = returnState;
						}
					}
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
					myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
					Sprite s5 = TextSprites.createTextSprite("Would you like to participate in sending", myFont, new RgbColor(255, 0, 0), new RgbColor(0, 0, 0), 1, 5);
					s5.setPosition(this.getWidth() - (this.getWidth() / 3), (this.getHeight() - s5.getHeight()) / 2);
					s5.paint(graphics);
					Sprite s6 = TextSprites.createTextSprite("usage infomation? It uses data.", myFont, new RgbColor(255, 0, 0), new RgbColor(0, 0, 0), 1, 5);
					s6.setPosition(this.getWidth() - (this.getWidth() / 3) - s6.getWidth(), (this.getHeight() - s6.getHeight()) / 2);
					s6.paint(graphics);
					yesButton.paint(graphics);
					noButton.paint(graphics);
					saveButton.paint(graphics);
					flushGraphics();
					break;
				case 7: //retrieving highscores or submitting score
					// The back button works in every phase, so the player can leave while a
					// request is still pending.
					if(tapPending)
					{
						if(backButton.contains(releaseX, releaseY))
						{
							display.vibrate(75);
							state = returnState;
						}
					}
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
					// Text on this screen uses a bold font, which is set back to defaultFont at
					// the end of the frame.
					Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
					graphics.setFont(boldFont);
					graphics.setColor(255, 0, 0);
					if(submitting)
					{
						if(!submitStatus[0])
							graphics.drawString("Sending score...", this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
						else if(!submitStatus[1])
						{
							graphics.drawString("Failed to send score.", this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
							// waitTicks rises by two per frame while below 40, so the failure text
							// stays for 21 frames, about 1.4 seconds at 65 ms, before the final
							// score screen returns.
							waitTicks++;
							if(waitTicks < 40)
								waitTicks++;
							else
								state = 5;
						} else
						{
							// On success the screen switches straight into loading: the load flags
							// are reset before the loader starts, and clearing submitting makes
							// this branch run only once.
							loadStatus[0] = loadStatus[1] = false;
							waitTicks = 0;
							(new Thread(new PostSubmitScoreboardLoader(this))).start();
							graphics.drawString("Retrieving highscores...", this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
							submitting = false;
							// Setting scoreSubmitted hides the submit action on the final score
							// screen, so one game's score can be sent only once; play again clears
							// it.
							scoreSubmitted = true;
							loadingScores = true;
						}
					} else if(loadingScores)
					{
						if(!loadStatus[0])
							graphics.drawString("Retrieving highscores...", this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
						else if(!loadStatus[1])
						{
							graphics.drawString("Failed to retrieve highscores.", this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
							waitTicks++;
							if(waitTicks < 40)
								waitTicks++;
							else
								state = returnState;
						} else
						{
							// Once the list is loaded it is reset to its start, and the listing
							// phase takes over from the next frame.
							scoreList.reset();
							graphics.drawString("Scores", this.getWidth() / 2, 14, Graphics.TOP | Graphics.HCENTER);
							loadingScores = false;
							submitting = false;
						}
					} else
					{
						// Any release counts here, swipes included, and the press and release rows
						// are passed to scroll.
						if(tapPending)
						{
							display.vibrate(75);
							scoreList.scroll(pressY, releaseY);
						}
						graphics.drawString("Scores", this.getWidth() / 2, 14, Graphics.TOP | Graphics.HCENTER);
						scoreList.paint();
						// Everything below the list's bottom is cleared before the hint and back
						// button are drawn there.
						graphics.setColor(0, 0, 0);
						graphics.fillRect(0, scoreList.getBottom(), this.getWidth(), this.getHeight() - scoreList.getBottom());
						graphics.setColor(255, 0, 0);
						graphics.drawString("Swipe up/down to flip page.", this.getWidth() / 2, scoreList.getBottom() + 4, Graphics.HCENTER | Graphics.TOP);
						backButton.paint(graphics);
					}
					graphics.setFont(defaultFont);
					flushGraphics();
					break;
			}
			// Clearing here ends the life of any press or release that this frame did not use.
			tapPending = false;
			pointerHeld = false;
			try
			{
				// The sleep is fixed, so each frame lasts its drawing time plus frameDelay.
				Thread.sleep(frameDelay);
			} catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the bubble list with howMany new bubbles and records goal and count for the level.
	 * Positions come from fixed ranges, x 15 to 224 and y 55 to 344, whatever the screen size.
	 * Velocities cycle through the four diagonals with horizontal speed 1 to 2 and vertical speed
	 * 1 to 4, so five bubbles go down-right, up-right, down-left, up-left, then down-right again.
	 */
	private void spawnBubbles(int _goal, int howMany)
	{
		levelJustStarted = true;
		this.goal = _goal;
		levelBallCount = howMany;
		int direction = 1;
		bubbles.removeAllElements();
		for(int i = 0; i < howMany; i++)
		{
			Bubble b = new Bubble(random.nextInt(210) + 15, random.nextInt(290) + 55, 8, new RgbColor(random.nextInt(230) + 25, random.nextInt(230) + 25, random.nextInt(230) + 25));
			switch(direction)
			{
				case 1:
					b.setVelocity(random.nextInt(2) + 1, random.nextInt(4) + 1);
					break;
				case 2:
					b.setVelocity(random.nextInt(2) + 1, -(random.nextInt(4) + 1));
					break;
				case 3:
					b.setVelocity(-(random.nextInt(2) + 1), random.nextInt(4) + 1);
					break;
				case 4:
					b.setVelocity(-(random.nextInt(2) + 1), -(random.nextInt(4) + 1));
					// Direction 4 resets to 0, so the increment below brings it back to 1.
					direction = 0;
			}
			bubbles.addElement(b);
			direction++;
		}
		bubbles.trimToSize();
		levelSpawned = true;
	}
	
	/**
	 * Adds one to levelScore for each alive, unsettled bubble that overlaps source and starts it
	 * expanding; settled bubbles, source included, are skipped.
	 */
	private void checkChainHit(Bubble source)
	{
		for(int i = 0; i < bubbles.size(); i++)
		{
			Bubble b = (Bubble) bubbles.elementAt(i);
			if(!b.isSettled() && b.isAlive() && b.overlaps(source))
			{
				levelScore++;
				b.setExpanding(true);
			}
		}
	}
	
	/**
	 * Any drag cancels both the press and the tap; the release that follows sets tapPending again,
	 * which is how the score list receives a swipe with its press and release rows.
	 */
	protected final void pointerDragged(int _x, int _y)
	{
		pointerHeld = false;
		tapPending = false;
	}
	
	/**
	 * Records the press point and clears any unread tap, so the press starts a new touch.
	 */
	protected final void pointerPressed(int _x, int _y)
	{
		pressX = _x;
		pressY = _y;
		pointerHeld = true;
		tapPending = false;
	}
	
	/**
	 * Records the release and acts at once, on the event thread, on the buttons that work across
	 * screens; the others are left to the loop through tapPending.
	 */
	protected final void pointerReleased(int _x, int _y)
	{
		releaseX = _x;
		releaseY = _y;
		tapPending = true;
		pointerHeld = false;
		// The buttons below are made on the loading screen, so taps before it are left to the loop.
		if(state < 2)
			return;
		// Pause acts only during play; returning early leaves tapPending set, which the play state
		// ignores.
		if(state == 4 && pauseButton.contains(releaseX, releaseY))
		{
			display.vibrate(75);
			paused = !paused;
			if(paused)
				try
				{
					music.stop();
				} catch(Exception e) { }
			else if(soundOn)
				(new Thread(new MusicResumer(this))).start();
			pauseButton.toggle();
			return;
		} else if(state != 6 && soundButton.contains(releaseX, releaseY))
		{
			display.vibrate(75);
			soundButton.toggle();
			soundOn = !soundOn;
			if(soundOn)
				(new Thread(new SoundToggleStarter(this))).start();
			else
				try
				{
					music.stop();
				} catch(Exception e) { }
		} else if(state != 4 && state != 6 && settingsButton.contains(releaseX, releaseY))
		{
			display.vibrate(75);
			returnState = state;
			state = 6;
		} else if(state != 6 && exitButton.contains(releaseX, releaseY))
		{
			display.vibrate(75);
			midlet.exitApp();
		}
	}
	
	/**
	 * Only key code -8 is acted on, exiting the app; every other key release is ignored.
	 */
	protected final void keyReleased(int keyCode)
	{
		if(keyCode == -8)
			midlet.exitApp();
	}
	
	// Accessors used by the helper runnables
	GameSettings getSettings()
	{
		return settings;
	}
	
	ScoreEntry getPlayerEntry()
	{
		return playerEntry;
	}
	
	/**
	 * These return the fields themselves, not copies, so a helper thread writes into the same
	 * arrays and vector that the loop polls.
	 */
	boolean[] getSubmitStatus()
	{
		return submitStatus;
	}
	
	Player getMusic()
	{
		return music;
	}
	
	boolean[] getUsageStatus()
	{
		return usageStatus;
	}
	
	Vector getScoreEntries()
	{
		return scoreEntries;
	}
	
	boolean[] getLoadStatus()
	{
		return loadStatus;
	}
	
	Player getWipeoutSound()
	{
		return wipeoutSound;
	}
}
