/*
 * Draws and drives the game's menu screens on a canvas: key presses become game actions,
 * performAction sends FIRE or back to a handler picked by menuId, and handlers switch screens
 * through setMenu, which resets selection to the top row. paint reads the same menuId to choose a
 * draw method, so state set by a handler shows on the next repaint. selection, menuSize,
 * careerIndex and the nameChars/nameIndex pair are shared between the handlers and the draw
 * methods. Career changes go back to the midlet through writeCareers, and quitting or starting
 * play also goes through the midlet.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.shared.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends GameCanvas implements GoldRushConstants {

	Image imageHelp0;
	Image imageHelp1;
	Image imageHelp2;
	
	public static final char MIN_CHAR = 'A';
	public static final char MAX_CHAR = 'Z';
	/**
	 * Adding this to an upper-case letter gives its lower-case form, for example 'B' + 32 = 'b'.
	 * nameAction uses it when it saves a name.
	 */
	public static final int CAP_OFFSET = 'a' - 'A';
	public static final int MAX_NAME = 5;
	public static final int ARROW_WIDTH = 15;
	public static final int ARROW_HEIGHT = 14;
	public static final String MAIN_TITLE = "- 淘金风暴 -";
	public static final String CAREER_TITLE = "- 选择角色 -";
	public static final String SCORE_TITLE = "- 高分排行 -";
	public static final String ACK_TITLE = "- 所选角色重生 -";
	public static final String HELP_TITLE = "- 帮助指南 -";
	public static final String HOWTO_TITLE = "- 游戏介绍 -";
	public static final String CONTROL_TITLE = "- 按键操作 -";
	public static final String TIPS_TITLE = "- 技巧提示 -";
	public static final String CREDITS_TITLE = "- 汉化说明 -";
	public static final String NAME_TITLE = "- 更改角色姓名 -";
	public static final String NAME = "姓名:";
	public static final int MAIN_MENU = 0;
	public static final int CAREER_MENU = 1;
	public static final int SCORE_MENU = 2;
	public static final int HELP_MENU = 3;
	public static final int ACK_MENU = 4;
	public static final int SCROLL_MENU = 5;
	public static final int CREDITS_MENU = 6;
	public static final int NAME_MENU = 7;
	/* Main Menu commands. */
	public static final int PLAY_GAME = 0;
	public static final int HIGHSCORE = 1;
	public static final int HELP = 2;
	public static final int QUIT = 3;
	/* Help Menu commands. */
	public static final int HELP_HOWTO = 0;
	public static final int HELP_CONTROL = 1;
	public static final int HELP_TIPS = 2;
	public static final int HELP_CREDITS = 3;
	public static final int HELP_BACK = 4;
	/* Name Menu commands. */
	public static final int NAME_NEXT = 0;
	public static final int NAME_PREV = 1;
	public static final int NAME_OK = 2;
	public static final int NAME_CANCEL = 3;
	/* Career Menu commands. */
	public static final int PLAY_CAREER = 3;
	public static final int CLEAR_CAREER = 4;
	public static final int CAREER_NAME = 5;
	public static final int CAREER_BACK = 6;
	/* Score Menu commands. */
	public static final int SCORE_BACK = 0;
	/* Reset Career Menu commands. */
	public static final int OK_ACK = 0;
	public static final int CANCEL_ACK = 1;
	/* Menu sizes. */
	public static final int MAIN_SIZE = 4;
	public static final int CAREER_SIZE = 7;
	public static final int SCORE_SIZE = 1;
	public static final int ACK_SIZE = 2;
	public static final int HELP_SIZE = 5;
	public static final int NAME_SIZE = 4;
	public static final Font TITLEFONT 
		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font TEXTFONT 
		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font ITEMFONT 
		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Score score;
	public Career [] careers;
	public Score [] scores;
	private Vector [] lineSets;
	/* Screen variables. */
	private int menuId;
	private int imageWidth;
	private int imageHeight;
	private int itemFontHeight;
	private int textFontHeight;
	private int titleFontHeight;
	private int nameLabelWidth;
	private Image [] images;
	private int backgroundColor;
	/* Controllers. */
	private GoldRushMidlet midlet;
	/* Input controls and their states. */
	private int selection;
	private int menuSize;
	private int careerIndex;
	private Vector scrollLines;
	private String title;
	private int scrollCount;
	private char [] spareChars;
	private int spareIndex;
	private char [] nameChars;
	private int nameIndex;

	public MainMenu(Canvas canvas, Image [] images, int backgroundColor, 
					GoldRushMidlet midlet, Career [] careers, Score [] scores) {
		super(canvas);
		this.scores = scores;
		this.careers = careers;
		this.backgroundColor = backgroundColor;
		this.midlet = midlet;
		this.images = images;
		// images[4] is the header image, and its size sets the width used to centre the titles.
		imageWidth = images[4].getWidth();
		imageHeight = images[4].getHeight();
		textFontHeight = TEXTFONT.getHeight();
		itemFontHeight = ITEMFONT.getHeight();
		titleFontHeight = TITLEFONT.getHeight();
		nameLabelWidth = TEXTFONT.stringWidth(NAME);
		menuId = MAIN_MENU;
		menuSize = MAIN_SIZE;
		title = MAIN_TITLE;
		nameChars = new char[MAX_NAME];
	}
	/**
	 * Every command maps to GAME_C, which performAction treats as back.
	 */
	public void commandAction(Command command, Displayable displayable) {
		/* A command acts as the back action. */
		performAction(Canvas.GAME_C);
	}
	/**
	 * Only UP and DOWN repeat while a key is held. selection stays within 0 to menuSize - 1 in the
	 * same way as in performAction.
	 */
	public void keyRepeated(int keyCode) {
		int gameAction = key2game(keyCode);
		switch(gameAction) {
			case Canvas.DOWN:
				if(selection + 1 != menuSize) { selection++; }
				repaint();
				return;
			case Canvas.UP:
				if(selection != 0) { selection--; }
				repaint();
				return;
		}
	}
	public void keyPressed(int keyCode) {
		int action = key2game(keyCode);
		performAction(action);
	}
	/**
	 * GAME_C sets back and falls through to FIRE. Each handler reads back == true as leaving,
	 * whatever row is selected.
	 */
	private void performAction(int action) {
		boolean back = false;
		switch(action) {
			case Canvas.UP:
				if(selection != 0) { selection--; }
				repaint();
				return;
			case Canvas.LEFT: {
				char ch = nameChars[nameIndex];
				// Letters cycle within A to Z, so LEFT on 'A' gives 'Z' and RIGHT on 'Z' gives
				// 'A'. Only the letter at nameIndex changes.
				nameChars[nameIndex] = ch > MIN_CHAR ? (char)(ch - 1) : MAX_CHAR;
				repaint();
				return;
			}
			case Canvas.RIGHT: {
				char ch = nameChars[nameIndex];
				nameChars[nameIndex] = ch < MAX_CHAR ? (char)(ch + 1) : MIN_CHAR;
				repaint();
				return;
			}
			case Canvas.DOWN:
				if(selection + 1 != menuSize) { selection++; }
				repaint();
				return;
			/* Back action: leaves the current menu. */
			case Canvas.GAME_C:
				// There is no break here, so the back action runs the same handler as FIRE, with
				// back set to true.
				back = true;
			case Canvas.FIRE:
				switch(menuId) {
					case MAIN_MENU:
						mainMenuAction(back);
						break;
					case HELP_MENU:
						helpAction(back);
						break;
					case ACK_MENU:
						clearCareerAction(back);
						break;
					case CAREER_MENU:
						careerAction(back);
						break;
					case NAME_MENU:
						nameAction(back);
						break;
					case SCORE_MENU:
						setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE);
						break;
					case SCROLL_MENU:
						setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE);
						break;
					case CREDITS_MENU:
						setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE);
						break;
					// Ids 21 to 23 are the help image screens that helpAction opens. Leaving any
					// of them returns to the help menu.
					case 21:
						setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE);
						break;
					case 22:
						setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE);
						break;
					case 23:
						setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE);
						break;
				}
				repaint();
				break;
		}
	}
	public Career getCurrent() {
		return careers[careerIndex];
	}
	public void setMenu(int id, int menuSize, String title) {
		menuId = id;
		this.menuSize = menuSize;
		this.title = title;
		selection = 0;
	}
	private void mainMenuAction(boolean back) {
		// Both the QUIT row and the back action end the MIDlet. destroyApp runs first so the
		// midlet can clean up before notifyDestroyed.
		if(!back && selection != QUIT) {
			switch(selection) {
				case PLAY_GAME:
					setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
					break;
				case HELP:
					setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE);
					break;
				case HIGHSCORE:
					setMenu(SCORE_MENU, SCORE_SIZE, SCORE_TITLE);
					break;
			}
		} else {
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		}
	}
	private void nameAction(boolean back) {
		if(!back && selection != NAME_CANCEL) {
			switch(selection) {
				case NAME_NEXT:
					// A new letter is added only while fewer than MAX_NAME (5) are used, and each
					// new letter starts as 'A'. At the fifth letter (nameIndex 4) the cursor moves
					// to the OK row instead.
					if(nameIndex + 1 < MAX_NAME) {
						nameIndex++;
						nameChars[nameIndex] = 'A';
					} else {
						this.selection = NAME_OK;
					}
					break;
				case NAME_PREV:
					// The last letter is removed by stepping nameIndex back, and at least one
					// letter always stays.
					if(nameIndex > 0) {
						nameIndex--;
					}
					break;
				case NAME_OK:
					/* All letters but the first become lower case. */
					for(int i = 1; i <= nameIndex; i++) {
						nameChars[i] += CAP_OFFSET;
					}
					careers[careerIndex].name = new String(nameChars, 0, nameIndex + 1);
					midlet.writeCareers(careers);
					setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
					break;
				case NAME_CANCEL:
					setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
					break;
			}
		} else {
			setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
		}
	}	
	private void helpAction(boolean back) {
		if(!back && selection != HELP_BACK) {
			switch(selection) {
				case HELP_HOWTO:
					setMenu(21, 0, null);
					break;
				case HELP_CONTROL:
					setMenu(22, 0, null);
					break;
				case HELP_CREDITS:
					setMenu(CREDITS_MENU, 0, null);
					break;
				case HELP_TIPS:
					setMenu(23, 0, null);
					break;
			}
		} else {
			setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE);
		}
	}
	private void careerAction(boolean back) {
		if(!back && selection != CAREER_BACK) {
			// A career row only makes that career current and stays in this menu. The command rows
			// after it act on careers[careerIndex].
			if(selection >= 0 && selection < careers.length) {
				careerIndex = selection;
				return;
			}
			switch(selection) {
				case PLAY_CAREER:
					// Play starts at the level saved in the chosen career.
					midlet.startGame(getCurrent().level);
					break;
				case CLEAR_CAREER:
					setMenu(ACK_MENU, ACK_SIZE, ACK_TITLE);
					break;
				case CAREER_NAME:
					String name = careers[careerIndex].name;
					// The name is copied into nameChars in upper case so that the LEFT and RIGHT
					// stepping within A to Z works on it. It has to fit in the MAX_NAME slots, and
					// nameIndex points at its last letter.
					name = name.toUpperCase();
					name.getChars(0, name.length(), nameChars, 0);
					nameIndex = name.length() - 1;
					setMenu(NAME_MENU, NAME_SIZE, NAME_TITLE);
					return;
			}
		} else {
			setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE);
		}
	}
	private void clearCareerAction(boolean back) {
		// Confirming resets the chosen career to level 1 with score 0 and saves all careers. Both
		// choices return to the career menu.
		if(!back && selection != CANCEL_ACK) {
			careers[careerIndex].score = 0;
			careers[careerIndex].level = 1;
			midlet.writeCareers(careers);
		}
		setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
	}
	public void paint(Graphics graphics) {
		int y = 0;
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		// Content is laid out in a column 176 pixels wide and centred when the screen is wider. A
		// 240-pixel screen gives left = 120 - 88 = 32, and a narrow screen clamps left to 0.
		int left = Math.max(0, (getWidth() >> 1) - 88);
		graphics.drawImage(images[4], left, y, Graphics.TOP | Graphics.LEFT);
		y += 10;
		if(title != null) {
			graphics.setFont(TITLEFONT);
			// The title is centred over the header image, and the content below it starts
			// titleFontHeight + 3 pixels lower.
			graphics.drawString(title, left + (imageWidth >> 1), y, 
							Graphics.TOP | Graphics.HCENTER);
			y += titleFontHeight + 3;
		}
		switch(menuId) {
			case MAIN_MENU:
				drawMain(graphics, left, y);
				break;
			case CAREER_MENU:
				drawCareer(graphics, left, y);
				break;
			case SCORE_MENU:
				drawScore(graphics, left, y);
				break;
			case HELP_MENU:
				drawHelp(graphics, left, y);
				break;
			case ACK_MENU:
				drawAck(graphics, left, y);
				break;
			case SCROLL_MENU:
				drawScroll(graphics, left, y);
				break;
			case CREDITS_MENU:
				drawCredits(graphics, left, y);
				break;
			case NAME_MENU:
				drawName(graphics, left, y);
				break;
			case 21:
				drawHelpImage0(graphics, left, y);
				break;
			case 22:
				drawHelpImage1(graphics, left, y);
				break;
			case 23:
				drawHelpImage2(graphics, left, y);
				break;
		}
	}
	private void drawHelpImage0(Graphics graphics, int left, int y) {
		try {
			// The help image is loaded from the resource on every paint, and a load error is
			// ignored. It is drawn from the top of the screen, so it covers the header.
			imageHelp0 = Image.createImage("/com/garmefen/midp/goldrush/help/h0.png");
		} catch(Exception e) {
		}
		graphics.drawImage(imageHelp0, left, 0, Graphics.TOP | Graphics.LEFT);
	}
	private void drawHelpImage1(Graphics graphics, int left, int y) {
		try {
			imageHelp1 = Image.createImage("/com/garmefen/midp/goldrush/help/h1.png");
		} catch(Exception e) {
		}
		graphics.drawImage(imageHelp1, left, 0, Graphics.TOP | Graphics.LEFT);
	}
	private void drawHelpImage2(Graphics graphics, int left, int y) {
		try {
			imageHelp2 = Image.createImage("/com/garmefen/midp/goldrush/help/h2.png");
		} catch(Exception e) {
		}
		graphics.drawImage(imageHelp2, left, 0, Graphics.TOP | Graphics.LEFT);
	}
	private void drawCredits(Graphics graphics, int left, int y) {
		graphics.drawImage(images[3], left, 0, Graphics.TOP | Graphics.LEFT);
	}
	private void drawMain(Graphics graphics, int left, int y) {
		graphics.setFont(ITEMFONT);
		drawItem(graphics, PLAY_GAME, "选择游戏", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, HIGHSCORE, "高分排行", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, HELP, "帮助指南", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, QUIT, "退出游戏", left, y);
	}
	private void drawHelp(Graphics graphics, int left, int y) {
		graphics.setFont(ITEMFONT);
		drawItem(graphics, HELP_HOWTO, "游戏介绍", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, HELP_CONTROL, "按键操作", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, HELP_TIPS, "技巧提示", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, HELP_CREDITS, "汉化说明", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, HELP_BACK, "返回", left, y);
	}
	private void drawName(Graphics graphics, int left, int y) {
		// Screen text starts at left + 28, with 24 + 4 leaving room for the selection marker drawn
		// at left + 10.
		int x = left + 24 + 4;
		graphics.setFont(TEXTFONT);
		// The label in the small font is placed on the title font's baseline, so it lines up with
		// the larger name letters drawn with TOP alignment at the same y.
		graphics.drawString(NAME, x, y + TITLEFONT.getBaselinePosition(), 
						Graphics.LEFT | Graphics.BASELINE);
		graphics.setFont(TITLEFONT);
		graphics.drawChars(nameChars, 0, nameIndex + 1, x + nameLabelWidth, y, 
						Graphics.LEFT | Graphics.TOP);
		y += titleFontHeight + 3;
		graphics.setFont(ITEMFONT);
		drawItem(graphics, NAME_NEXT, "增加字母", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, NAME_PREV, "清除字母", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, NAME_OK, "确定", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, NAME_CANCEL, "取消", left, y);
	}
	private void drawCareer(Graphics graphics, int left, int y) {
		graphics.setFont(TEXTFONT);
		// Each career is a selectable row numbered by its array index, and the command rows follow
		// below the career rows.
		for(int i = 0; i < careers.length; i++) {
			drawCareerEntry(graphics, i, left, y);
			y += textFontHeight + 3;
		}
		graphics.setFont(ITEMFONT);
		drawItem(graphics, PLAY_CAREER, "进入淘金风暴", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, CLEAR_CAREER, "所选角色重生", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, CAREER_NAME, "更改角色姓名", left, y);
		y += itemFontHeight + 3;
		drawItem(graphics, CAREER_BACK, "返回", left, y);
	}	
	private void drawScroll(Graphics graphics, int x, int y) {
		// selection is the first visible line here. The up arrow (images[2]) shows once the text
		// has scrolled.
		if(selection > 0) { 
			graphics.drawImage(images[2], x + 10, y, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setFont(TEXTFONT);
		int length = Math.min(scrollCount, scrollLines.size());
		for(int j = selection; j < selection + length; j++) {
			graphics.drawString((String)scrollLines.elementAt(j), x + 24 + 4, 
							y, Graphics.TOP | Graphics.LEFT);
			y += textFontHeight;
		}
		// The down arrow (images[1]) is anchored at its bottom edge to the y after the last line,
		// and it shows while selection + 1 is less than menuSize.
		if(selection + 1 < menuSize) {
			graphics.drawImage(images[1], x + 10, y, 
							Graphics.LEFT | Graphics.BOTTOM);
		}
		y += 3;
		graphics.setFont(ITEMFONT);
		drawItem(graphics, selection, "返回", x, y);
	}
	private void drawAck(Graphics graphics, int left, int y) {
		graphics.setFont(TEXTFONT);
		graphics.drawString("是否确定？", left + 24 + 4, y, Graphics.TOP | Graphics.LEFT);
		y += textFontHeight + 3;
		graphics.setFont(ITEMFONT);
		drawItem(graphics, OK_ACK, "确定", left, y);
		drawItem(graphics, CANCEL_ACK, "取消", left, y + itemFontHeight + 3);
	}
	private void drawScore(Graphics graphics, int left, int y) {
		boolean displayed = false;
		for(int i = 0; i < scores.length; i++) {
			graphics.setFont(TEXTFONT);
			// The recent score is matched by reference, not by value. When it matches a table
			// entry, that row gets the marker.
			if(scores[i] == score){
            	displayed = true;
            	drawScoreEntry(graphics, i, left, y, scores[i], true);
			} else {
				drawScoreEntry(graphics, i, left, y, scores[i], false);
			}
			y += textFontHeight + 3;
		}
		// A recent score that is not in the table gets its own row below the table, with no number
		// because -1 skips the rank prefix.
		if(!displayed && score != null) {
			drawScoreEntry(graphics, -1, left, y, score, true);
			y += textFontHeight + 3;
		}
		graphics.setFont(ITEMFONT);
		drawItem(graphics, SCORE_BACK, "返回", left, y);
	}
	private void drawScoreEntry(Graphics graphics, int number,int x, int y, 
					Score score, boolean recent) {
		int width;
		StringBuffer b = new StringBuffer();
		// Ranks are shown from 1, so entry 0 reads "1. name, score 金".
		if(number >= 0) {
			b.append(number + 1);
			b.append(". ");
		}
		b.append(score.name);
		b.append(", ");
		b.append(score.score);
		b.append(" 金");
		String buffer = b.toString();
		width = TEXTFONT.stringWidth(buffer);
		if(recent) {
			// The marker image is drawn 3 pixels right of the text, using the measured text width.
			graphics.drawImage(images[9], x + width + 24 + 4 + 3, y, 
							Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawString(buffer, x + 24 + 4, y, Graphics.TOP | Graphics.LEFT);
	}
	private void drawCareerEntry(Graphics graphics, int number, int x, int y) {
		String buffer;
		StringBuffer b = new StringBuffer();
		b.append(careers[number].name);
		b.append(". 关卡");
		b.append(careers[number].level);
		b.append(", ");
		b.append(careers[number].score);
		buffer = b.toString();
		int width = TEXTFONT.stringWidth(buffer);
		// images[9] marks the career that is current, while drawItem's arrow marks the row under
		// the cursor. The two can be on different rows.
		if(careerIndex == number) {
			graphics.drawImage(images[9], x + width + 24 + 4 + 3, y, 
							Graphics.TOP | Graphics.LEFT);
		}
		drawItem(graphics, number, buffer, x, y);
	}
	private void drawItem(Graphics graphics, int number,String text, int x, int y) {
		graphics.setColor(0x000);
		// images[10] is the cursor marker, drawn only on the row whose number equals selection.
		if(selection == number) {
			graphics.drawImage(images[10], x + 10, y, 
							Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawString(text, x + 24 + 4, y, Graphics.TOP | Graphics.LEFT);
	}
}
