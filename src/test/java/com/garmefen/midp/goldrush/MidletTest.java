/*
 * Drives the one running GoldRushMidlet through its menus and game, one JUnit test per feature,
 * each starting from the main menu that toMain restores. Tests run in name order and share state:
 * careers renamed, reset or advanced by one test are what later tests find, and the records stored
 * under "gr18" are checked against the menu's arrays. play enters the current career's level and
 * stops the game thread, so walk and giveUp step the game by calling tick themselves.
 */
package com.garmefen.midp.goldrush;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * What the MIDlet does, one test each, in order on the one running MIDlet; quitting ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {
  /**
   * Set once in start and shared by every test, since Phone.start hands back the same MIDlet each
   * time.
   */
  static GoldRushMidlet midlet;
  static MainMenu menu;

  @BeforeClass
  public static void start() throws Exception {
    midlet = Phone.start();
    // Read from the MIDlet's private field, so tests inspect the very menu object the MIDlet
    // draws.
    menu = (MainMenu)Phone.get(midlet, "menu");
  }

  /** Each test begins on the main menu. */
  @Before
  public void toMain() throws Exception {
    Phone.waitFor(MainMenu.class);
    // Presses GAME_C at most five times and stops as soon as the main menu is current.
    for (int i = 0; i < 5 && menuId() != MainMenu.MAIN_MENU; i++) Phone.press(Phone.GAME_C);
  }

  static int menuId() {
    return Phone.getInt(menu, "menuId");
  }

  static int selection() {
    return Phone.getInt(menu, "selection");
  }

  /** Draws the menu; a missing image fails. */
  static void paint() {
    menu.paint(Image.createImage(176, 176).getGraphics());
  }

  /**
   * From the main menu through the loading image into the current career's level; the game thread
   * is then stopped.
   */
  static GoldRushDisplay play() throws Exception {
    Phone.press(Phone.FIRE);
    // From the career menu's first entry, three DOWNs reach the entry that starts play.
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.FIRE);
    // The loading screen shows menuImg[8] before the game screen replaces it.
    assertSame(midlet.menuImg[8], Phone.get(Phone.screen(), "image"));
    GoldRushDisplay game = (GoldRushDisplay)Phone.waitFor(GoldRushDisplay.class);
    // Waits up to about two seconds for two ticks, which shows the game thread is running, before
    // it is stopped.
    for (int i = 0; i < 40 && game.ticks < 2; i++) Thread.sleep(50);
    assertTrue("the game thread ticks", game.ticks >= 2);
    game.stop();
    // The pause lets the stopped thread wind down before the test ticks the game itself.
    Thread.sleep(300);
    return game;
  }

  /** Each letter a step (L, R, U, D): its key, then the ticks of the walk. */
  static void walk(GoldRushDisplay game, String steps) throws Exception {
    int[] keys = {Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN};
    for (int i = 0; i < steps.length(); i++) {
      // Each letter maps to a key by its position in "LRUD"; any other letter gives index -1 and
      // throws.
      Phone.press(keys["LRUD".indexOf(steps.charAt(i))]);
      game.tick();
      game.tick();
    }
  }

  static void giveUp(GoldRushDisplay game) throws Exception {
    game.stop();
    Thread.sleep(300);
    // GAME_C plus one tick loses the level, and waitFor returns once the lose image gives way to
    // the menu.
    Phone.press(Phone.GAME_C);
    game.tick();
    Phone.waitFor(MainMenu.class);
  }

  @Test
  public void test01SplashThenMainMenu() throws Exception {
    // The splash is checked through imageScreen because the menu is already on the canvas by now.
    assertSame(midlet.menuImg[0], Phone.get(Phone.get(midlet, "imageScreen"), "image"));
    assertSame(menu, Phone.screen());
    assertEquals(MainMenu.MAIN_TITLE, Phone.get(menu, "title"));
    // Five DOWNs stop on QUIT rather than wrapping, so QUIT is the last entry, and one UP reaches
    // help.
    Phone.press(Phone.DOWN, 5);
    assertEquals(MainMenu.QUIT, selection());
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.HELP_MENU, menuId());
  }

  @Test
  public void test02Careers() throws Exception {
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.CAREER_MENU, menuId());
    // Fresh records hold these three careers at level 1 with score 0.
    String[] names = {"Park", "Kim", "Puff"};
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], menu.careers[i].name);
      assertEquals(1, menu.careers[i].level);
      assertEquals(0, menu.careers[i].score);
    }
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // Choosing the second career makes it current but leaves the career menu open.
    assertSame(menu.careers[1], menu.getCurrent());
    assertEquals(MainMenu.CAREER_MENU, menuId());
    Phone.press(Phone.DOWN, 5);
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.MAIN_MENU, menuId());
  }

  @Test
  public void test03RenameCareer() throws Exception {
    // The first FIRE opens the career menu, the second makes Park current.
    Phone.press(Phone.FIRE, 2);
    Career park = menu.getCurrent();
    Phone.press(Phone.DOWN, 5);
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.NAME_MENU, menuId());
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE, 2);
    assertEquals("a sixth letter moves the pointer to OK", MainMenu.NAME_OK, selection());
    Phone.press(Phone.FIRE);
    assertEquals("Parla", park.name);
    assertEquals(MainMenu.CAREER_MENU, menuId());
    Phone.press(Phone.DOWN, 5);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT);
    assertEquals('Z', ((char[])Phone.get(menu, "nameChars"))[4]);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE, 5);
    assertEquals("the last letter stays", 0, Phone.getInt(menu, "nameIndex"));
    // The name stays Parla after this exit, so these edits are not kept, in memory or in the
    // store.
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    assertEquals("Parla", park.name);
    // A new RecordHandler on the same store reads back what the menu saved.
    assertEquals("Parla", new RecordHandler("gr18").getCareers()[0].name);
  }

  @Test
  public void test04ResetCareer() throws Exception {
    Phone.press(Phone.FIRE, 2);
    Career park = menu.getCurrent();
    // Raising level and score by hand gives the reset something to undo.
    park.level = 3;
    park.score = 70;
    Phone.press(Phone.DOWN, 4);
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.ACK_MENU, menuId());
    // The second entry of the confirm menu declines, so level 3 survives.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.CAREER_MENU, menuId());
    assertEquals(3, park.level);
    Phone.press(Phone.DOWN, 4);
    // This time the first confirm entry is taken, and the career drops to level 1 and 0 points,
    // also in the store.
    Phone.press(Phone.FIRE, 2);
    assertEquals(1, park.level);
    assertEquals(0, park.score);
    assertEquals(1, new RecordHandler("gr18").getCareers()[0].level);
  }

  @Test
  public void test05HighScores() throws Exception {
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.SCORE_MENU, menuId());
    // Four high-score entries are expected, and painting them must not fail.
    assertEquals(4, menu.scores.length);
    paint();
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.MAIN_MENU, menuId());
  }

  @Test
  public void test06Help() throws Exception {
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    // The first three help entries open menus 21, 22 and 23, and the fourth opens the credits.
    int[] pages = {21, 22, 23, MainMenu.CREDITS_MENU};
    for (int i = 0; i < pages.length; i++) {
      // DOWN i relies on the help menu's pointer being back on its first entry each time it is
      // shown.
      Phone.press(Phone.DOWN, i);
      Phone.press(Phone.FIRE);
      assertEquals(pages[i], menuId());
      paint();
      Phone.press(Phone.FIRE);
      assertEquals(MainMenu.HELP_MENU, menuId());
    }
    // The fifth help entry returns to the main menu.
    Phone.press(Phone.DOWN, 4);
    Phone.press(Phone.FIRE);
    assertEquals(MainMenu.MAIN_MENU, menuId());
  }

  @Test
  public void test07PlayLoadsTheCareersLevel() throws Exception {
    // A level that fails to load (there is no level 11) leaves the next load free to run.
    Career career = menu.getCurrent();
    career.level = 11;
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.FIRE);
    Thread.sleep(300);
    Phone.press(Phone.FIRE);
    assertEquals("no level 11: back to the menu", MainMenu.CAREER_MENU, menuId());
    // Level 1 is restored so play shows a load still runs after the failed one.
    career.level = 1;
    toMain();
    GoldRushDisplay game = play();
    assertEquals(menu.getCurrent().level, game.level.number);
    // The player begins on the level's start cell.
    assertEquals(game.level.start, game.player.loc.index);
    assertFalse(game.statusBar.invalid);
    giveUp(game);
  }

  @Test
  public void test08WalkScrollTakeGoldAndHack() throws Exception {
    GoldRushDisplay game = play();
    // This route collects 20 points, empties cell (2, 7), and pushes the view far enough that
    // blockDim.x is positive.
    walk(game, "DDDDDDRRRRRRRRRRRR");
    assertEquals(20, game.statusBar.score);
    assertEquals(GoldRushConstants.EMPTY, game.fieldDisplay.getValue(2, 7));
    assertTrue("the window scrolled", game.fieldDisplay.blockDim.x > 0);
    Phone.press(Phone.UP);
    game.tick();
    // After UP, FIRE hacks; seven ticks clear cell (13, 6) and leave the hack count at 9.
    Phone.press(Phone.FIRE);
    for (int i = 0; i < 7; i++) game.tick();
    assertEquals(GoldRushConstants.EMPTY, game.fieldDisplay.getValue(13, 6));
    assertEquals(9, game.statusBar.hack);
    giveUp(game);
  }

  @Test
  public void test09WinLevel() throws Exception {
    GoldRushDisplay game = play();
    Career career = menu.getCurrent();
    // The route finishes level 1, so the career moves to level 2 with 60 points, saved at once.
    walk(game, "RRDDRRUURRRRDDRDDDDRRRRUUUUUUDDLLDDLLDDLLLLLLLL");
    assertSame(midlet.menuImg[6], Phone.get(Phone.screen(), "image"));
    assertEquals(2, career.level);
    assertEquals(60, career.score);
    Career stored = new RecordHandler("gr18").getCareers()[0];
    assertEquals(2, stored.level);
    assertEquals(60, stored.score);
    // Waits up to 15 seconds (300 times 50 ms) for the win image to give way to level 2 on the
    // canvas.
    for (int i = 0; i < 300 && !(Phone.screen() == game && game.level.number == 2); i++) {
      Thread.sleep(50);
    }
    assertEquals("the next level loads", 2, game.level.number);
    giveUp(game);
  }

  @Test
  public void test10LoseLevel() throws Exception {
    GoldRushDisplay game = play();
    // Giving up in level 2 keeps the career where test09 left it: level 2, 60 points.
    Phone.press(Phone.GAME_C);
    game.tick();
    assertSame(midlet.menuImg[7], Phone.get(Phone.screen(), "image"));
    assertSame(menu, Phone.waitFor(MainMenu.class));
    assertEquals(2, menu.getCurrent().level);
    assertEquals(60, menu.getCurrent().score);
  }

  @Test
  public void test11WinLevel10() throws Exception {
    Career career = menu.getCurrent();
    // Starting level 10 at 500 points, the win adds 40 for 540, which tops the high scores under
    // the career's name and restarts the career at level 1 with 0.
    career.level = 10;
    career.score = 500;
    GoldRushDisplay game = play();
    walk(game, "RRRDDLRRRRUURRDDDDL");
    assertSame(midlet.menuImg[5], Phone.get(Phone.screen(), "image"));
    assertEquals(540, menu.scores[0].score);
    assertEquals(career.name, menu.scores[0].name);
    assertEquals(1, career.level);
    assertEquals(0, career.score);
    assertEquals(540, new RecordHandler("gr18").getScores()[0].score);
    // After the final image the menu opens on the score list, pointing at the new entry.
    Phone.waitFor(MainMenu.class);
    assertEquals(MainMenu.SCORE_MENU, menuId());
    assertSame(menu.scores[0], menu.score);
    paint();
  }

  @Test
  public void test12RecordsAreStored() {
    // After all earlier tests, memory and store must match entry for entry.
    RecordHandler records = new RecordHandler("gr18");
    Career[] careers = records.getCareers();
    Score[] scores = records.getScores();
    for (int i = 0; i < careers.length; i++) {
      assertEquals(menu.careers[i].name, careers[i].name);
      assertEquals(menu.careers[i].level, careers[i].level);
      assertEquals(menu.careers[i].score, careers[i].score);
    }
    for (int i = 0; i < scores.length; i++) {
      assertEquals(menu.scores[i].name, scores[i].name);
      assertEquals(menu.scores[i].score, scores[i].score);
    }
  }

  @Test
  public void test13PauseAndResume() throws Exception {
    // A pause then start must reuse the existing menu and canvas rather than building new ones.
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    assertSame(menu, Phone.get(midlet, "menu"));
    assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
    assertSame(menu, Phone.screen());
  }

  @Test
  public void test14BackCommandReachesTheScreen() throws Exception {
    // The BACK command sent to the canvas backs out of the career menu that FIRE opened.
    Phone.press(Phone.FIRE);
    MIDletBridge.getMIDletAccess().getDisplayAccess()
      .commandAction(new Command("返回", Command.BACK, 1), midlet.canvas);
    assertEquals(MainMenu.MAIN_MENU, menuId());
  }

  /** Last, since it ends the MIDlet. */
  @Test
  public void test15QuitClosesTheStore() throws Exception {
    // The records object is fetched before quitting; once the store is closed its recordStore
    // field is null.
    Object records = Phone.get(midlet, "records");
    // Quit is the fourth main-menu entry.
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.FIRE);
    assertNull(Phone.get(records, "recordStore"));
  }
}
