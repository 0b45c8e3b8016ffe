/*
 * Holds the per-device setup and the content tables for the game, loaded on demand into public
 * fields that screens then read. configureDevice has to run first: it sets the static screen size
 * and the instance key codes from a model string, builds the shared TextRenderer and loads both
 * font images. loadMenu and loadItemInfo replace menuItems and descriptionLines with fixed string
 * tables chosen by an id. On the larger-screen models, loadMenu(0) also restarts looping
 * background music and loads the effect sound that playEffectSound plays. loadImage and
 * readResource fetch packaged resources by path and hide failures from their callers.
 */
package assets;

import game.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameAssets {
  /**
   * The fields from here to rightSoftKey are key codes, in pairs of a keypad key and the key that
   * does the same (5 and fire, 2 and up, * and the left soft key). CountryPicker compares key
   * events against both codes of a pair.
   */
  public int num5Key;
  
  public int fireKey;
  
  public int num2Key;
  
  public int upKey;
  
  public int num8Key;
  
  public int downKey;
  
  public int num4Key;
  
  public int leftKey;
  
  public int num6Key;
  
  public int rightKey;
  
  public int starKey;
  
  public int leftSoftKey;
  
  public int poundKey;
  
  public int rightSoftKey;
  
  /**
   * These two fields are static, so code without a GameAssets reference (CountryPicker centring at
   * screenWidth / 2) reads the size set by the last configureDevice call. A model outside the four
   * size groups leaves both values unchanged, which is 0 if no size was ever set.
   */
  public static int screenWidth;
  
  public static int screenHeight;
  
  public static String deviceModel;
  
  public static String gameName;
  
  public static final Random random = new Random();
  
  public static int defaultSpeed = 20;
  
  /**
   * Rebuilt by every configureDevice call, using the screen size as it stands after the size
   * groups have run.
   */
  public static TextRenderer textRenderer;
  
  /**
   * The black font is per instance and the white font is static, so CountryPicker reaches the
   * first through gameScreen.gameAssets and the second through the class. It draws the selected
   * entry in black and the rest in white.
   */
  public Image blackFontImage;
  
  public static Image whiteFontImage;
  
  /**
   * At most one background player is kept. loadMenu(0) stops and closes it before starting a new
   * one, so returning to the main menu does not stack tracks.
   */
  private Player musicPlayer;
  private Player effectPlayer;
  /**
   * Both MIDI buffers stay null until loadMenu(0) reads them on a larger-screen model.
   */
  private byte[] backgroundMidi;
  private byte[] effectMidi;
  public int x;
  public int y;
  public int z;
  public String[] menuItems;
  public int extraSlot;
  public String[] descriptionLines;
  /**
   * lineSpacing and canBuy are written only by the priced items in loadItemInfo: 25 and true when
   * affordable, 50 and false otherwise. Text-only pages keep whatever values were last set.
   */
  public int lineSpacing;
  public boolean canBuy;
  private static Image lastLoadedImage;
  
  /**
   * model is compared with String.equals, so the match is exact and case-sensitive, and a null
   * model throws NullPointerException at the first test. Example: "SE1" falls in the 128 by 128
   * size group and the first key set.
   */
  public final void configureDevice(String model) {
    if (model.equals("N60") || model.equals("M2") || model.equals("S4")) {
      screenWidth = 176;
      screenHeight = 208;
    } else if (model.equals("N240_320") || model.equals("M3") || model.equals("S3")) {
      screenWidth = 240;
      screenHeight = 320;
    } else if (model.equals("N40") || model.equals("S1") || model.equals("S2") || model.equals("SE1")) {
      screenWidth = 128;
      screenHeight = 128;
    } else if (model.equals("N40_128_160")) {
      screenWidth = 128;
      screenHeight = 160;
    } 
    // loadMenu later reads deviceModel to pick the menu layout and to decide whether to start
    // music.
    deviceModel = model;
    if (model.equals("N60") || model.equals("N40") || model.equals("S1") || model.equals("S2") || model.equals("S3") || model.equals("S4") || model.equals("SE1") || model.equals("N240_320") || model.equals("N40_128_160")) {
      // 53, 50, 56, 52, 54, 42 and 35 are the character codes of '5', '2', '8', '4', '6', '*' and
      // '#'. They are the same in both key groups; only the negative codes differ.
      this.num5Key = 53;
      this.fireKey = -5;
      this.num2Key = 50;
      this.upKey = -1;
      this.num8Key = 56;
      this.downKey = -2;
      this.num4Key = 52;
      this.leftKey = -3;
      this.num6Key = 54;
      this.rightKey = -4;
      this.starKey = 42;
      this.leftSoftKey = -6;
      this.poundKey = 35;
      this.rightSoftKey = -7;
    } else if (model.equals("M2") || model.equals("M3")) {
      this.num5Key = 53;
      this.fireKey = -20;
      this.num2Key = 50;
      this.upKey = -1;
      this.num8Key = 56;
      this.downKey = -6;
      this.num4Key = 52;
      this.leftKey = -2;
      this.num6Key = 54;
      this.rightKey = -5;
      this.starKey = 42;
      this.leftSoftKey = -21;
      this.poundKey = 35;
      this.rightSoftKey = -22;
    } 
    // Built after the size groups so the renderer receives the final dimensions.
    textRenderer = new TextRenderer(screenWidth, screenHeight);
    // Both fonts go through loadImage, which appends ".png". If the white font fails to load,
    // whiteFontImage receives the black font image through loadImage's fallback.
    this.blackFontImage = loadImage("/t/bNT");
    whiteFontImage = loadImage("/t/wNT");
  }
  
  /**
   * Any id other than 0, 99, 21, 10 and 30 leaves menuItems null. So does id 0 on a model that is
   * in neither model list.
   */
  public final void loadMenu(int menuId) {
    if (this.menuItems != null)
      this.menuItems = null; 
    switch (menuId) {
      case 0:
        // The larger-screen models get a seven-item menu whose third entry is an empty string, and
        // only these models start music here.
        if (deviceModel.equals("N60") || deviceModel.equals("M2") || deviceModel.equals("S4") || deviceModel.equals("N240_320") || deviceModel.equals("M3") || deviceModel.equals("S3") || deviceModel.equals("N40_128_160")) {
          this.menuItems = new String[] { "Start Game", "Instructions", "", "Top Score", "Global Scorecard", "About Acme Games", 
              "Exit" };
          // The old player is stopped and closed before readResource and startBackgroundMusic
          // replace it. A failure in stop or close is printed, and the reload still goes ahead.
          try {
            if (this.musicPlayer != null) {
              this.musicPlayer.stop();
              this.musicPlayer.close();
              this.musicPlayer = null;
            } 
          } catch (Exception e) {
            e.printStackTrace();
          } 
          System.out.println("11111");
          this.backgroundMidi = readResource("/s/bg.mid");
          startBackgroundMusic();
          // Read after the music starts; playEffectSound builds its player from this buffer on
          // first use.
          this.effectMidi = readResource("/s/ps.mid");
          System.out.println("2222");
          break;
        } 
        // The small-screen models get six entries, without the blank one, and no music.
        if (deviceModel.equals("N40") || deviceModel.equals("S1") || deviceModel.equals("S2") || deviceModel.equals("SE1"))
          this.menuItems = new String[] { "Start Game", "Instructions", "Top Score", "Global Scorecard", "About Acme Games", 
              "Exit" }; 
        break;
      case 99:
        this.menuItems = new String[] { "Continue", "New Game", "Main Menu", "Exit" };
        break;
      case 21:
        this.menuItems = new String[] { "Main Menu", "Time Mode", "Build Mode" };
        break;
      case 10:
        this.menuItems = new String[] { "ARCADE", "BUILD" };
        break;
      case 30:
        this.menuItems = new String[] { "Buy", "Cancle" };
        break;
    } 
  }
  
  /**
   * Each priced item fills its price line, then a Buy Now or Item unavailable line, then Close.
   * The buy line sits at index 7 in the nine-line items (1 and 3) and at index 8 in the ten-line
   * ones. Example: itemId 3 with 4999 points gives "Item unavailable", lineSpacing 50, canBuy
   * false; 5000 points gives "Buy Now", 25, true. Any id outside the listed cases leaves
   * descriptionLines null.
   */
  public final void loadItemInfo(int itemId, int playerPoints) {
    if (this.descriptionLines != null)
      this.descriptionLines = null; 
    switch (itemId) {
      case 1:
        this.descriptionLines = new String[9];
        this.descriptionLines[0] = "Apartments";
        this.descriptionLines[1] = "Luxury condos in";
        this.descriptionLines[2] = "Paradise City are";
        this.descriptionLines[3] = "equipped with an";
        this.descriptionLines[4] = "indoor swimming pool";
        this.descriptionLines[5] = "and gym facilities";
        this.descriptionLines[6] = "Cost:2,000 points";
        // The comparison is inclusive, so having exactly the price is enough.
        if (playerPoints >= 2000) {
          this.descriptionLines[7] = "Buy Now";
          this.lineSpacing = 25;
          this.canBuy = true;
        } else {
          this.descriptionLines[7] = "Item unavailable";
          this.lineSpacing = 50;
          this.canBuy = false;
        } 
        this.descriptionLines[8] = "Close";
        break;
      case 0:
        this.descriptionLines = new String[10];
        this.descriptionLines[0] = "Trees";
        this.descriptionLines[1] = "Trees provide a";
        this.descriptionLines[2] = "green cover and";
        this.descriptionLines[3] = "ensure a healthy";
        this.descriptionLines[4] = "environment for ";
        this.descriptionLines[5] = "the residents to";
        this.descriptionLines[6] = "live in";
        this.descriptionLines[7] = "Cost:1,500 points";
        if (playerPoints >= 1500) {
          this.descriptionLines[8] = "Buy Now";
          this.lineSpacing = 25;
          this.canBuy = true;
        } else {
          this.descriptionLines[8] = "Item unavailable";
          this.lineSpacing = 50;
          this.canBuy = false;
        } 
        this.descriptionLines[9] = "Close";
        break;
      case 2:
        this.descriptionLines = new String[10];
        this.descriptionLines[0] = "Shopping Mall";
        this.descriptionLines[1] = "Shopping malls to suit";
        this.descriptionLines[2] = "all tastes. Residents";
        this.descriptionLines[3] = "can load up on ";
        this.descriptionLines[4] = "everything from daily";
        this.descriptionLines[5] = "groceries to high";
        this.descriptionLines[6] = "end electronics";
        this.descriptionLines[7] = "Cost:2,500 points";
        if (playerPoints >= 2500) {
          this.descriptionLines[8] = "Buy Now";
          this.lineSpacing = 25;
          this.canBuy = true;
        } else {
          this.descriptionLines[8] = "Item unavailable";
          this.lineSpacing = 50;
          this.canBuy = false;
        } 
        this.descriptionLines[9] = "Close";
        break;
      case 3:
        this.descriptionLines = new String[9];
        this.descriptionLines[0] = "Police Station";
        this.descriptionLines[1] = "Our able police men";
        this.descriptionLines[2] = "and women ensure ";
        this.descriptionLines[3] = "that the residents";
        this.descriptionLines[4] = "stay safe and sleep ";
        this.descriptionLines[5] = "soundly at night";
        this.descriptionLines[6] = "Cost:5,000 points";
        if (playerPoints >= 5000) {
          this.descriptionLines[7] = "Buy Now";
          this.lineSpacing = 25;
          this.canBuy = true;
        } else {
          this.descriptionLines[7] = "Item unavailable";
          this.lineSpacing = 50;
          this.canBuy = false;
        } 
        this.descriptionLines[8] = "Close";
        break;
      case 4:
        this.descriptionLines = new String[10];
        this.descriptionLines[0] = "Sports Stadium";
        this.descriptionLines[1] = "A healthy lifestyle is";
        this.descriptionLines[2] = "not complete without a";
        this.descriptionLines[3] = "place to play sports.";
        this.descriptionLines[4] = "Join the neighbourhood";
        this.descriptionLines[5] = "football team for ";
        this.descriptionLines[6] = "their weekly matches";
        this.descriptionLines[7] = "Cost:3,500 points";
        if (playerPoints >= 3500) {
          this.descriptionLines[8] = "Buy Now";
          this.lineSpacing = 25;
          this.canBuy = true;
        } else {
          this.descriptionLines[8] = "Item unavailable";
          this.lineSpacing = 50;
          this.canBuy = false;
        } 
        this.descriptionLines[9] = "Close";
        break;
      case 5:
        this.descriptionLines = new String[10];
        this.descriptionLines[0] = "Golf Course";
        this.descriptionLines[1] = "The pride of the ";
        this.descriptionLines[2] = "township,an 18 hole";
        this.descriptionLines[3] = "course designed by";
        this.descriptionLines[4] = "Jack Nichols,the";
        this.descriptionLines[5] = "world champion golfer";
        this.descriptionLines[6] = "himself.";
        this.descriptionLines[7] = " Cost:10,000 points";
        if (playerPoints >= 10000) {
          this.descriptionLines[8] = "Buy Now";
          this.lineSpacing = 25;
          this.canBuy = true;
        } else {
          this.descriptionLines[8] = "Item unavailable";
          this.lineSpacing = 50;
          this.canBuy = false;
        } 
        this.descriptionLines[9] = "Close";
        break;
      // Ids -2, -3 and 10 are plain text pages and do not touch lineSpacing or canBuy.
      case -2:
        this.descriptionLines = new String[5];
        this.descriptionLines[0] = "Use 4&6 to browse";
        this.descriptionLines[1] = "through the items";
        this.descriptionLines[2] = "that you city. ";
        this.descriptionLines[3] = "Press 5 to go to";
        this.descriptionLines[4] = "the next level";
        break;
      case -3:
        this.descriptionLines = new String[9];
        this.descriptionLines[0] = "You begin with a bare";
        this.descriptionLines[1] = "plot of land.Use your";
        this.descriptionLines[2] = "skill and business";
        this.descriptionLines[3] = "aptitude to build ";
        this.descriptionLines[4] = "properties to turn";
        this.descriptionLines[5] = "it into Paradise City";
        this.descriptionLines[6] = ",a luxurious township";
        this.descriptionLines[7] = "befitting the ";
        this.descriptionLines[8] = "lifestyle of the rich.";
        break;
      case 10:
        this.descriptionLines = new String[7];
        this.descriptionLines[0] = "Congratulation!!!";
        this.descriptionLines[1] = "You have bought";
        this.descriptionLines[2] = "everything that's ";
        this.descriptionLines[3] = "there too be bought";
        this.descriptionLines[4] = ".You are truly a ";
        this.descriptionLines[5] = "CASINO MOGUL.";
        this.descriptionLines[6] = "Bonus points: 25,000";
        break;
    } 
  }
  
  public final void setPosition(int newX, int newY, int newZ) {
    this.x = newX;
    this.y = newY;
    this.z = newZ;
  }
  
  /**
   * Wraps the MIDI bytes in a stream for the MMAPI Manager. Any exception, including the
   * NullPointerException a null buffer causes, is printed and yields null, so every caller checks
   * the result.
   */
  private static Player createPlayer(byte[] midiData) {
    Player player = null;
    try {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(midiData);
      player = Manager.createPlayer(inputStream, "audio/midi");
    } catch (Exception e) {
      System.out.println(e);
    } 
    return player;
  }
  
  /**
   * Copies the resource one byte at a time until read returns -1. Any exception leaves the result
   * null, including a missing resource, whose null stream fails on the first read.
   */
  private byte[] readResource(String resourcePath) {
    byte[] resourceData = null;
    try {
      DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      int byteRead = 0;
      while ((byteRead = dataInputStream.read()) > -1)
        byteArrayOutputStream.write(byteRead); 
      resourceData = byteArrayOutputStream.toByteArray();
      dataInputStream.close();
      byteArrayOutputStream.close();
    } catch (Exception exception) {}
    return resourceData;
  }
  
  /**
   * Depends on backgroundMidi being set first. A null buffer makes createPlayer return null, and
   * the method then returns without playing.
   */
  private void startBackgroundMusic() {
    try {
      this.musicPlayer = createPlayer(this.backgroundMidi);
      if (this.musicPlayer == null)
        return; 
      this.musicPlayer.prefetch();
      this.musicPlayer.realize();
      // A loop count of -1 makes the player loop indefinitely. MMAPI refuses to change the loop
      // count while the player is started, so it is set before start.
      this.musicPlayer.setLoopCount(-1);
      this.musicPlayer.start();
    } catch (MediaException mediaException) {}
  }
  
  /**
   * Creates the effect player once and reuses it on later calls. While effectMidi is still null,
   * createPlayer returns null and creation is retried on every call. Errors from start are
   * ignored.
   */
  public final void playEffectSound() {
    if (this.effectPlayer == null)
      this.effectPlayer = createPlayer(this.effectMidi); 
    if (this.effectPlayer != null)
      try {
        this.effectPlayer.start();
      } catch (Exception exception) {} 
  }
  
  // On failure the previously loaded image is returned.
  public static Image loadImage(String imagePath) {
    // The ".png" extension is appended here, so callers pass paths without it, such as /t/bNT.
    try {
      lastLoadedImage = Image.createImage(imagePath + ".png");
    } catch (Exception exception) {}
    return lastLoadedImage;
  }
  
  public final void setGameName(String name) {
    gameName = name;
  }
}
