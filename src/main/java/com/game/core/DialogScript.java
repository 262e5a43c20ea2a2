/*
 * Runs a speech-bubble dialog actor. When one of its triggers fires, tryInteract or trigger hands
 * the paired byte script to loadScript, which decodes it into per-line display parameters, pause
 * times and variable changes. onMove then counts frames on each line: it pages through long text,
 * hides the bubble, applies the line's variable change and moves on. After the last line it
 * returns to state 0 so the triggers can fire again. drawDialogBox draws the bubble above the
 * speaking actor, playing an opening animation first. Only then does it lay out the current page
 * with drawText, whose returned end index becomes the page boundary that onMove checks.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

public class DialogScript extends Actor {
    /**
     * Number of (position, kind, value) triples in textRegions, which is how many entries drawText
     * scans for each character.
     */
    private int varSize;
    int scrollSpeed;
    int startDelay;
    int endDelay;
    int pauseFrames;
    int fontId;
    private int currentLine;
    private int pauseCounter;
    /**
     * Script being decoded; byte 0 holds its command count.
     */
    private byte[] scriptBytes;
    /**
     * Five shorts per dialog line, filled by command 10 and read back by loadCurrentLine.
     */
    private short[] commands;
    /**
     * Two pause lengths per line: slot 0 is how long each page stays up, and slot 1 is how much
     * longer the hidden bubble waits before the next line.
     */
    private int[] pauseTimes;
    private String text;
    private short[] textRegions;
    /**
     * Sprite sheet index and action of the bubble; the looping animation uses action boxY + 1.
     */
    private short boxX;
    private short boxY;
    /**
     * Only entries 2 and 3, the text box width and height, are read.
     */
    private short[] boxBounds;
    /**
     * Variable changes, four strings per entry: line, variable index, operation, value.
     */
    private Vector events = new Vector();
    /**
     * Commands consumed so far, compared against scriptLength.
     */
    int scriptPos = 0;
    /**
     * Read cursor into scriptBytes, shared by parseCommands and readParam.
     */
    int bytePos = 0;
    int scriptLength = 0;
    /**
     * True while the opening bubble animation plays; text is drawn only once it is false.
     */
    boolean typing = false;
    boolean visible = true;
    /**
     * Passed to drawText as the number of lines per page.
     */
    private int lineSpacing = 2;
    private int charIndex = 0;
    /**
     * End index of the page being shown. loadCurrentLine sets it to the whole text, and drawText
     * shrinks it to where the page ran out of lines.
     */
    private int textLength = 0;
    int textColor = 7755272;
    /**
     * Holds the text colour while drawText switches to the outline colour.
     */
    int savedPos = 0;
    /**
     * Animation state, frame then tick, of the opening bubble animation; cursorB is the same for
     * the looping one.
     */
    short[] cursorA = new short[2];
    short[] cursorB = new short[2];

    /**
     * Resets both cursors and sizes the tables from the command count, at three counted commands
     * per line: a count of 6 gives 10 command shorts and 4 pause slots. It then decodes everything
     * and loads line currentLine, which save and the end of each run leave at 0. State 1 is what
     * save and the end of onMove undo by returning to state 0.
     */
    private void loadScript(byte[] script) {
        this.scriptBytes = script;
        this.scriptPos = 0;
        this.bytePos = 0;
        this.scriptLength = 0;
        this.scriptLength = this.scriptBytes[0];
        this.bytePos++;
        this.commands = new short[((this.scriptLength / 3) * 5) + 0];
        this.pauseTimes = new int[((this.scriptLength / 3) * 2) + 0];
        parseCommands();
        loadCurrentLine();
        this.varSize = this.textRegions.length / 3;
        setState((short) 1);
    }

    /**
     * Tests the hero's attrs[8], attrs[9] position against the four entries of this actor's
     * getBounds() rectangle.
     */
    private boolean isInsideBox(HeroPlayer hero) {
        short[] box = getBounds();
        return MathUtil.pointInRect(hero.attrs[8], hero.attrs[9], box[0], box[1], box[2], box[3]);
    }

    /**
     * The field width comes from Game.paramSizes for this command and parameter; bytePos advances
     * by it so consecutive calls read consecutive fields.
     */
    private int readParam(int commandId, int paramIndex) {
        byte bits = Game.paramSizes[commandId][paramIndex];
        int value = MathUtil.readBits(this.scriptBytes, this.bytePos, bits);
        this.bytePos += bits;
        return value;
    }

    private void parseCommands() {
        int cmdCounter = 0;
        int pauseCounter = 0;
        while (true) {
            int pauseCounter2 = this.scriptPos;
            if (pauseCounter2 >= this.scriptLength) {
                return;
            }
            this.scriptPos++;
            cmdCounter++;
            byte[] op = this.scriptBytes;
            int i = this.bytePos;
            this.bytePos = i + 1;
            byte cmdId = op[i];
            switch (cmdId) {
                case (byte) 10:
                    this.commands[((cmdCounter - 1) / 3) * 5] = (short) readParam(cmdId, 0);
                    this.commands[(((cmdCounter - 1) / 3) * 5) + 1] = (short) readParam(cmdId, 1);
                    this.commands[(((cmdCounter - 1) / 3) * 5) + 2] = (short) readParam(cmdId, 2);
                    this.commands[(((cmdCounter - 1) / 3) * 5) + 3] = (short) readParam(cmdId, 3);
                    this.commands[(((cmdCounter - 1) / 3) * 5) + 4] = (short) readParam(cmdId, 4);
                    break;
                case (byte) 16:
                    cmdCounter--;
                    int var = readParam(cmdId, 0);
                    int operate = readParam(cmdId, 1);
                    int value = readParam(cmdId, 2);
                    // Only non-negative variable indexes are recorded; onMove applies them when
                    // their line ends.
                    if (var >= 0) {
                        this.events.addElement(String.valueOf((cmdCounter - 1) / 3));
                        this.events.addElement(String.valueOf(var));
                        this.events.addElement(String.valueOf(operate));
                        this.events.addElement(String.valueOf(value));
                        break;
                    }
                    break;
                case (byte) 26:
                    int pauseTime = readParam(cmdId, 0);
                    System.out.println(">>执行延时：pauseTime=" + pauseTime);
                    // The slot alternates over the whole script, not per line, so pause commands
                    // must come in pairs for each line's two slots to stay aligned.
                    int pauseCounter3 = pauseCounter + 1;
                    if (pauseCounter % 2 == 0) {
                        // Integer division by GameData.speedLimit truncates, so a pause shorter
                        // than speedLimit becomes 0.
                        this.pauseTimes[(((cmdCounter - 1) / 3) * 2) + 0] = pauseTime / GameData.speedLimit;
                        pauseCounter = pauseCounter3;
                        break;
                    } else {
                        this.pauseTimes[(((cmdCounter - 1) / 3) * 2) + 1] = pauseTime / GameData.speedLimit;
                        pauseCounter = pauseCounter3;
                        break;
                    }
                default:
                    PrintStream printStream = System.out;
                    printStream.println("warning>>在头顶上的对话脚本中使用了不支持的脚本");
                    break;
            }
        }
    }

    /**
     * Copies the five shorts of line currentLine into the fields; the fifth selects both the text
     * and its region triples from Game. Setting visible and typing replays the opening animation.
     * charIndex 0 with textLength at full length starts on the first page.
     */
    private void loadCurrentLine() {
        this.visible = true;
        this.typing = true;
        this.scrollSpeed = this.commands[(this.currentLine * 5) + 0];
        this.startDelay = this.commands[(this.currentLine * 5) + 1];
        this.endDelay = this.commands[(this.currentLine * 5) + 2];
        this.pauseFrames = this.commands[(this.currentLine * 5) + 3];
        this.fontId = this.commands[(this.currentLine * 5) + 4];
        this.text = Game.getText(this.fontId);
        this.textRegions = Game.getTextRegions(this.fontId);
        this.varSize = this.textRegions.length / 3;
        this.charIndex = 0;
        this.textLength = this.text.length();
    }

    private boolean isPlayerInBox() {
        return isInsideBox(Game.hero);
    }

    /**
     * Scans triggers from flags, which holds the index after the last one fired, so triggers take
     * turns. Type 0 needs the hero in the box and able to act, type 1 also needs
     * Input.isKeyPressed(16384), and type 5 needs the hero outside the box; other types fire at once.
     * If none fires, the next scan starts from 0. With no triggers it always returns true.
     */
    @Override
    public boolean tryInteract() {
        if (this.done) {
            return false;
        }
        if (this.frames != null) {
            for (int i = this.flags; i < this.frames.length; i++) {
                // Byte 0 of each trigger record is its type; altFrames[i] is the script for
                // trigger i.
                this.bytePool = this.frames[i];
                switch (this.bytePool[0]) {
                    case 0:
                        if (!isPlayerInBox() || !Game.hero.canAct()) {
                            break;
                        }
                        // spareShort is set before Game.canTrigger is asked and stays set when it
                        // refuses.
                        this.spareShort = (short) 1;
                        if (Game.canTrigger(this)) {
                            // With 3 triggers, firing trigger 2 sets flags to 0, so the next scan
                            // starts at the first again.
                            this.flags = (short) ((i + 1) % this.frames.length);
                            // done blocks further triggers until onMove finishes the script or
                            // save resets it.
                            this.done = true;
                            loadScript(this.altFrames[i]);
                            return true;
                        }
                        break;
                    case 1:
                        if (!Input.isKeyPressed(16384) || !isPlayerInBox() || !Game.hero.canAct()) {
                            break;
                        }
                        this.spareShort = (short) 1;
                        if (Game.canTrigger(this)) {
                            this.flags = (short) ((i + 1) % this.frames.length);
                            this.done = true;
                            loadScript(this.altFrames[i]);
                            return true;
                        }
                        break;
                    case 5:
                        if (isPlayerInBox()) {
                            break;
                        } else {
                            this.spareShort = (short) 1;
                            if (Game.canTrigger(this)) {
                                this.flags = (short) ((i + 1) % this.frames.length);
                                this.done = true;
                                loadScript(this.altFrames[i]);
                                return true;
                            }
                            break;
                        }
                    default:
                        this.spareShort = (short) 1;
                        if (Game.canTrigger(this)) {
                            this.flags = (short) ((i + 1) % this.frames.length);
                            this.done = true;
                            loadScript(this.altFrames[i]);
                            return true;
                        }
                        break;
                }
            }
            this.flags = (short) 0;
            return false;
        }
        return true;
    }

    /**
     * Draws text[start, end) inside dialogBox (x, y, width), starting 3 pixels below its top.
     * Lines wrap at the right edge or at a kind-0 region; the box height is not used. Returns the
     * index of the first character that did not fit in maxLines lines, or text.length() once the
     * last character is drawn. Kind 2 switches colour and font via Game.getSignColor and
     * getSignFont, and kind 3 restores entry 0.
     */
    public int drawText(javax.microedition.graphics.Graphics g, String text, short[] colors, int start, int end, int maxLines, short[] dialogBox, int strokeColor) {
        short[] area = dialogBox;
        int x = area[0];
        int y = area[1] + 3;
        int lineCounter = 0;
        g.setColor(this.textColor);
        int i = start;
        while (i < end) {
            int sign = -1;
            int count = 0;
            // only the first sign placed at this character is handled
            while (true) {
                if (count >= this.varSize) {
                    break;
                } else if (i != colors[(count * 3) + 0]) {
                    count++;
                } else {
                    switch (colors[(count * 3) + 1]) {
                        case 0:
                            sign = 1;
                            break;
                        case 1:
                            int signValue = colors[(count * 3) + 2] - 1;
                            // Kind 1 overwrites its own kind with -1 in the passed array, so this
                            // branch runs for it only once.
                            colors[(count * 3) + 1] = -1;
                            break;
                        case 2:
                            short color = colors[(count * 3) + 2];
                            g.setColor(Game.getSignColor(color));
                            g.setFont(Game.getSignFont(color));
                            Game.drawSignGlyph(g, g.getFont(), color);
                            break;
                        case 3:
                            g.setColor(Game.getSignColor((short) 0));
                            g.setFont(Game.getSignFont((short) 0));
                            Game.drawSignGlyph(g, g.getFont(), (short) 0);
                            break;
                        default:
                            PrintStream printStream = System.out;
                            count++;
                            printStream.println("matchDialogSign():no match the dialog text sign = " + ((int) colors[count]));
                            break;
                    }
                    break;
                }
            }
            char ch = text.charAt(i);
            // A break at the page's first character was taken where the page before ended.
            if ((sign == 1 && i > start) || g.getFont().charWidth(ch) + x > area[0] + area[2]) {
                x = area[0];
                y += GameData.centerX;
                lineCounter++;
                // Hitting maxLines sets end to the current index and steps past it, which ends the
                // loop and leaves this character as the first of the next page. With maxLines 2
                // and a third line starting at index 40, the call returns 40.
                if (lineCounter >= maxLines) {
                    end = i;
                    i++;
                    continue;
                }
            }
            this.savedPos = g.getColor();
            // A non-negative strokeColor draws the character four times, shifted one pixel left,
            // right, up and down, as an outline under the main draw; drawDialogBox passes -1.
            if (strokeColor >= 0) {
                g.setColor(strokeColor);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }
            g.setColor(this.savedPos);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            // Reaching the final character returns the full length, which onMove reads as no
            // further page.
            if (i == text.length() - 1) {
                end = text.length();
            }
            i++;
        }
        return end;
    }

    @Override
    public void load(DataInputStream stream) throws IOException {
        // Only attrs are read back, matching save.
        this.attrs = MathUtil.readShorts(stream);
    }

    @Override
    public void save(DataOutputStream stream) throws IOException {
        this.currentLine = 0;
        this.done = false;
        setState((short) 0);
        this.pauseCounter = 0;
        this.visible = false;
        MathUtil.writeShorts(this.attrs, stream);
    }

    public void drawDialogBox(javax.microedition.graphics.Graphics g) {
        Actor actor;
        // Draws only while attrs[3] is 1 and startDelay names a speaker: 1 is the hero, other
        // values index Game.actors, and 0 draws nothing. The speaker is skipped when it has flag
        // 256 or its attrs[3] is 3.
        if (1 == this.attrs[3] && this.startDelay != 0) {
            if (this.startDelay == 1) {
                actor = Game.hero;
            } else {
                actor = Game.actors[this.startDelay];
            }
            if (actor != null) {
                short x = actor.attrs[8];
                short y = actor.attrs[9];
                g.setColor(0);
                if (this.visible && this.text != null && !actor.hasFlags(256) && actor.attrs[3] != 3) {
                    drawBox(g, x - Screen.cameraX, y - Screen.cameraY);
                    if (!this.typing) {
                        // The box is centred on the speaker with its bottom 30 pixels above it. A
                        // speaker at screen (100, 200) with width 80 and height 30 gives (60, 140,
                        // 80, 30).
                        short[] box = {(short) ((x - Screen.cameraX) - (this.boxBounds[2] / 2)), (short) ((((y - Screen.cameraY) - 25) - this.boxBounds[3]) - 5), this.boxBounds[2], this.boxBounds[3]};
                        // The returned end becomes textLength, so onMove knows whether another
                        // page remains.
                        this.textLength = drawText(g, this.text, this.textRegions, this.charIndex, this.textLength, this.lineSpacing, box, -1);
                    }
                }
            }
        }
    }

    @Override
    public void draw(javax.microedition.graphics.Graphics g, int x, int y) {
    }

    /**
     * Draws the current frame of action y from Game.spriteSheets[x] and advances it. Returns true
     * once the animation wraps back to frame 0, tick 0, meaning one pass has finished.
     */
    public boolean drawSign(javax.microedition.graphics.Graphics g, int x, short y, short[] frameIndexes, int posX, int posY) {
        SpriteSheet data = Game.spriteSheets[x];
        data.drawSprite(g, y, frameIndexes[0], posX, posY, false);
        data.advanceState(y, frameIndexes);
        return frameIndexes[0] == 0 && frameIndexes[1] == 0;
    }

    public void drawBox(javax.microedition.graphics.Graphics g, int x, int y) {
        // While typing, action boxY plays once through cursorA, and clearing typing lets
        // drawDialogBox draw the text. After that, action boxY + 1 loops through cursorB.
        if (this.typing) {
            if (drawSign(g, this.boxX, this.boxY, this.cursorA, x, y)) {
                this.typing = false;
            }
        } else {
            drawSign(g, this.boxX, (short) (this.boxY + 1), this.cursorB, x, y);
        }
    }

    /**
     * A wave trigger starts the first script at once, unless one is already running.
     */
    public void trigger() {
        if (!this.done && this.altFrames != null && this.altFrames.length > 0) {
            this.done = true;
            loadScript(this.altFrames[0]);
        }
    }

    /**
     * attrs[16] names the dialog in StageData: its triggers and scripts. The bubble is sheet
     * attrs[17], action attrs[18], and its text box attrs[19] wide and attrs[20] high.
     */
    @Override
    public void onInit() {
        this.frames = StageData.dialogTriggers[this.attrs[16]];
        this.altFrames = StageData.dialogScripts[this.attrs[16]];
        this.boxX = this.attrs[17];
        this.boxY = this.attrs[18];
        this.boxBounds = new short[] {0, 0, this.attrs[19], this.attrs[20]};
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onMove() {
        // Needs loadScript to have run, since commands and pauseTimes are null before. Take pauses
        // of 40 and 20 with text that fits on one page. The bubble shows for 40 frames and is
        // hidden until the counter passes 60. Then the line's variable change is applied and the
        // next line loads. Longer text gets 40 frames per page.
        boolean reload = true;
        boolean lineChanged;
        if (++this.pauseCounter > this.pauseTimes[this.currentLine * 2 + 0]) {
            if (this.textLength < this.text.length()) {
                // show the next page of the current line
                this.charIndex = this.textLength;
                // drawText shrinks this again to the new page's end.
                this.textLength = this.text.length();
                this.pauseCounter = 0;
                lineChanged = false;
            } else if (this.pauseCounter > this.pauseTimes[this.currentLine * 2] + this.pauseTimes[this.currentLine * 2 + 1]) {
                // apply the first variable change attached to this line
                int k = 0;
                while (k < this.events.size()) {
                    if (Integer.parseInt((String) this.events.elementAt(k)) != this.currentLine) {
                        // The entry belongs to another line, so all four of its strings are
                        // skipped.
                        k += 4;
                        continue;
                    }
                    int var = Integer.parseInt((String) this.events.elementAt(k + 1));
                    int operate = Integer.parseInt((String) this.events.elementAt(k + 2));
                    k += 3;
                    int value = Integer.parseInt((String) this.events.elementAt(k));
                    if (var >= 0) {
                        if (operate == 1) {
                            // Operation 1 sets, 0 adds, and 2 stores
                            // MathUtil.randomInt(value); results are truncated to short.
                            Game.variables[var] = (short) value;
                        } else if (operate == 0) {
                            Game.variables[var] = (short) ((short) value + Game.variables[var]);
                        } else if (operate == 2) {
                            Game.variables[var] = (short) MathUtil.randomInt(value);
                        }
                    }
                    break;
                }
                this.pauseCounter = 0;
                this.currentLine++;
                lineChanged = true;
            } else {
                this.visible = false;
                lineChanged = false;
            }
        } else {
            lineChanged = false;
        }
        if (this.currentLine >= this.commands.length / 5) {
            this.currentLine = 0;
            this.done = false;
            setState((short) 0);
            this.pauseCounter = 0;
            this.visible = false;
        } else {
            reload = lineChanged;
        }
        if (reload) {
            loadCurrentLine();
        }
    }
}
