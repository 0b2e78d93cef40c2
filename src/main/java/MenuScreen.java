/*
 * Shows a vertical menu, a scrollable text dialog, or a list under a value header, and reports the
 * chosen row to a listener. One of the init methods sets the geometry, items and layout. onEnter
 * starts the items' reveal. onUpdate then runs once per frame as a state machine: state 0 waits
 * until every list item is idle, 1 handles keys and pointer, 2 counts frames after a choice, 3
 * waits until every list item is invisible, then restores the saved screen and calls
 * listener.onEvent, then sets 4. onPaint draws according to three flags shared with onUpdate and
 * clears them at the end. The static sprites are shared by all instances and must be loaded before
 * any init method reads their sizes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseCanvas {
    /**
     * Shared by every instance; onPaint draws its background and the soft keys through it.
     */
    public static Prompt background;
    /**
     * Scroll arrow sprite: frame 0 is drawn above the list and frame 1 below it; its height also
     * reserves space in every layout.
     */
    public static SpriteImage arrowImage;
    public static SpriteImage leftSoftKey;
    public static SpriteImage rightSoftKey;
    /**
     * Number of scroll units, which is list rows in layout 0 and text lines in layout 1, so it can
     * differ from items.length.
     */
    public int itemCount;
    public MenuItem[] items;
    public MenuItem titleItem;
    public boolean[] itemEnabled;
    /**
     * Frame state driven by onUpdate: 0 revealing, 1 interactive, 2 counting down after a choice,
     * 3 hiding, 4 finished.
     */
    public byte state;
    /**
     * Frames left in state 2 before every item is told to hide: 4 after a key press, 6 after a
     * pointer tap.
     */
    public int repeatCounter;
    /**
     * 0 for the left soft key or select input, 1 for the right soft key; a 1 makes the finished
     * menu return to the saved screen.
     */
    public byte action;
    /**
     * 0 draws one row per item, 1 draws a single multi-line item that scrolls by lines.
     */
    public byte layout;
    /**
     * Top pixel of the list area; the up arrow is drawn one arrow height above it.
     */
    public int contentTop;
    /**
     * Bottom pixel of the list area; the down arrow is drawn from here.
     */
    public int contentBottom;
    public int itemGap;
    /**
     * Index of the first visible row in layout 0, or of the first visible line in layout 1.
     */
    public int scrollOffset;
    /**
     * Only used by scrolling without a cursor; the cursor always moves one row.
     */
    public int scrollStep = 1;
    public BaseCanvas listener;
    public BaseCanvas savedCanvas;
    public Displayable savedDisplayable;
    public MenuItem[] valueItems;
    public String[] labelTexts;
    public Prompt content;
    public int selectedIndex;
    /**
     * When true, the up and down inputs move a highlighted selection; when false, they only
     * scroll.
     */
    public boolean cursorMode;
    public int visibleCount;
    /**
     * Not allocated here; setCheckItem needs it to have been set with an entry for each checked
     * index.
     */
    public boolean[] checked;
    /**
     * Index 0 is the left soft key and index 1 the right one; each enables both drawing and
     * handling of that key.
     */
    public boolean[] softKeyEnabled = { false, false };
    /**
     * Forces a full repaint on the next onPaint.
     */
    public boolean needsRedraw;
    /**
     * Forces the list area and its arrows to be repainted.
     */
    public boolean scrollChanged;
    /**
     * Forces the soft keys to be redrawn so that a changed frame shows.
     */
    public boolean actionPending;
    private boolean initialized = false;
    
    /**
     * Restarts the reveal of the title, value and list items and goes back to state 0. onUpdate
     * will not take input again until every list item has reached idle.
     */
    public void onEnter() {
        if (this.titleItem != null) {
            this.titleItem.setState(MenuItem.STATE_REVEALING);
        }
        if (this.valueItems != null) {
            for (int i = 0; i < this.valueItems.length; ++i) {
                this.valueItems[i].setState(MenuItem.STATE_REVEALING);
            }
        }
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].setState(MenuItem.STATE_REVEALING);
            }
        }
        this.state = 0;
        this.needsRedraw = true;
    }
    
    public void setPaused(final boolean active) {
    }
    
    /**
     * Must run before any init method, since they all read the arrow height.
     */
    public static void loadArrowImage() throws Exception {
        MenuScreen.arrowImage = new SpriteImage("arrow");
    }
    
    /**
     * Stores the flag and rewrites the row as the label, a space and one of text 27 or 28, chosen
     * by the flag.
     */
    public void setCheckItem(final int index, final String label, final boolean value) {
        this.checked[index] = value;
        if (this.checked[index]) {
            this.items[index].setText(null, label + " " + BaseCanvas.getText(27), 0);
        }
        else {
            this.items[index].setText(null, label + " " + BaseCanvas.getText(28), 0);
        }
    }
    
    /**
     * key must be 0 or 1; other values throw ArrayIndexOutOfBoundsException.
     */
    public void setSoftKeyEnabled(final byte key, final boolean enabled) {
        this.softKeyEnabled[key] = enabled;
    }
    
    /**
     * Drops the item at index: for 5 items and index 2, the new array keeps 0 and 1,
     * then copies old 3 and 4 into slots 2 and 3. items must be non-empty and the index in range;
     * selectedIndex is left as it is, and visibleCount and scrollOffset shrink to the rows left.
     */
    public void removeItem(final int index) {
        --this.itemCount;
        final MenuItem[] items = new MenuItem[this.itemCount];
        System.arraycopy(this.items, 0, items, 0, index);
        // After the decrement itemCount minus the index is exactly how many entries follow
        // the removed one.
        System.arraycopy(this.items, index + 1, items, index, this.itemCount - index);
        this.items = items;
        if (this.visibleCount > this.itemCount) {
            this.visibleCount = this.itemCount;
        }
        if (this.scrollOffset + this.visibleCount > this.itemCount) {
            this.scrollOffset = this.itemCount - this.visibleCount;
        }
    }
    
    /**
     * Remembers where to go when the menu closes with action 1. A non-null canvas also enables the
     * right soft key, which is the input that sets action 1.
     */
    public void saveState(final BaseCanvas savedCanvas, final Displayable savedDisplayable) {
        this.savedCanvas = savedCanvas;
        this.savedDisplayable = savedDisplayable;
        if (savedCanvas != null) {
            this.softKeyEnabled[1] = true;
        }
    }
    
    /**
     * Same as the aligned variant with centring off.
     */
    public void initTextDialog(final String title, final String text, final BaseCanvas listener) {
        this.initTextDialogAligned(title, text, listener, false);
    }
    
    /**
     * Builds one text item that fills the space between the title and the soft keys, leaving an
     * arrow height at each end. visibleCount becomes lines per page and itemCount the total line
     * count, so scrollOffset counts lines. For example, 5 lines per page and 12 lines allow
     * offsets 0 to 7.
     */
    public void initTextDialogAligned(final String title, final String text, final BaseCanvas listener, final boolean centered) {
        this.listener = listener;
        if (title != null) {
            this.titleItem = new MenuItem(null, title, 0, 3, 0, MenuItem.TYPE_TEXT, 0, this);
            this.contentTop = TextRenderer.plainFont.getHeight() + 6;
            this.titleItem.setState(MenuItem.STATE_REVEALING);
        }
        this.contentTop += MenuScreen.arrowImage.getHeight();
        // Leaves room for the right soft key and the down arrow at the bottom.
        this.contentBottom = this.sceneHeight - MenuScreen.rightSoftKey.getHeight() - MenuScreen.arrowImage.getHeight();
        this.items = new MenuItem[1];
        // The item is inset 3 pixels from each end of the area, hence the height minus 6.
        this.items[0] = new MenuItem(null, text, 0, this.contentTop + 3, 0, MenuItem.TYPE_LIST, this.contentBottom - this.contentTop - 6, this);
        this.visibleCount = this.items[0].linesPerPage;
        this.itemCount = this.items[0].lines.length;
        // A text that fits entirely is shrunk to its lines and kept centred on its old middle
        if (centered && this.visibleCount >= this.itemCount) {
            final int centerY = this.items[0].top + this.items[0].areaHeight / 2;
            this.items[0].areaHeight = TextRenderer.plainBaseline * this.itemCount;
            this.items[0].setText(null, text, 0);
            this.items[0].setPosition(this.items[0].left, centerY - this.items[0].areaHeight / 2);
        }
        // Resets scrolling and state so that the dialog starts at its first line in state 0.
        this.scrollStep = 1;
        this.state = 0;
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.layout = 1;
    }
    
    /**
     * Sizes rows to fit the space left after the title and topOffset, then centres them. For
     * example, sceneHeight 320, no title, topOffset 0, arrow 10, soft key 20 and font 14 give
     * areaHeight 290 and visibleCount 287/17 = 16. With 5 texts the count is cut to 5, contentTop
     * becomes 10 + (290 - 85)/2 = 112, and contentBottom becomes 112 + 85 + 3 = 200.
     */
    public void initListMenu(final String title, final String[] prefixes, final String[] texts, final boolean cursorMode, final int topOffset, final BaseCanvas listener) {
        this.listener = listener;
        this.cursorMode = cursorMode;
        this.contentTop = 0;
        // Holds the height available under topOffset; the title height is taken off it below.
        int contentBottom = this.sceneHeight - topOffset;
        if (title != null) {
            this.titleItem = new MenuItem(null, title, 0, 3, 0, MenuItem.TYPE_TEXT, 0, this);
            this.contentTop = TextRenderer.plainFont.getHeight() + 6;
            this.titleItem.setState(MenuItem.STATE_REVEALING);
            contentBottom -= this.contentTop;
        }
        this.contentTop += topOffset;
        final int areaHeight = contentBottom - MenuScreen.arrowImage.getHeight() - MenuScreen.leftSoftKey.getHeight();
        this.contentTop += MenuScreen.arrowImage.getHeight();
        // Each row takes the font height plus a 3-pixel gap, with one extra gap at the top, hence
        // the 3 taken off first.
        this.visibleCount = (areaHeight - 3) / (TextRenderer.plainFont.getHeight() + 3);
        this.itemGap = 3;
        if (this.visibleCount > texts.length) {
            this.visibleCount = texts.length;
        }
        // Centre the visible rows vertically in the free area
        this.contentTop += (areaHeight - this.visibleCount * (TextRenderer.plainFont.getHeight() + this.itemGap)) / 2;
        this.contentBottom = this.contentTop + this.visibleCount * (TextRenderer.plainFont.getHeight() + this.itemGap) + this.itemGap;
        this.items = new MenuItem[texts.length];
        this.itemEnabled = new boolean[texts.length];
        for (int j = 0; j < texts.length; ++j) {
            String prefix = null;
            if (prefixes != null) {
                prefix = prefixes[j];
            }
            // Items start at 0,0 because onPaint places each visible row again on every frame.
            this.items[j] = new MenuItem(prefix, texts[j], 0, 0, 0, MenuItem.TYPE_TEXT, 0, this);
            this.items[j].setState(MenuItem.STATE_REVEALING);
            this.itemEnabled[j] = true;
        }
        this.itemCount = this.items.length;
        // Cursor menus enable the left soft key so that the highlighted row can be chosen;
        // non-cursor menus rely on saveState for a usable key.
        if (cursorMode) {
            this.softKeyEnabled[0] = true;
        }
        this.state = 0;
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.layout = 0;
    }
    
    /**
     * Puts a header above a cursor list: space for content's icon, a label line and a value line.
     * headerHeight becomes the list's topOffset. content must be non-null and have an icon.
     */
    public void initPromptList(final String[] texts, final Prompt content, final BaseCanvas listener) {
        this.content = content;
        final int labelBlock = TextRenderer.smallFontHeight + TextRenderer.plainFont.getHeight() + 4;
        final int iconBlock = content.icon.getHeight() + 2;
        int headerHeight = iconBlock + labelBlock;
        // The value line sits under the icon and under the label, which onPaint draws
        // smallFontHeight + 2 above it.
        int valueTop = iconBlock + (TextRenderer.smallFontHeight + 2);
        // Grow the header to the minimum height and centre the value within it
        if (this.minHeaderHeight > headerHeight) {
            headerHeight = this.minHeaderHeight;
            // For example, icon 30, smallFontHeight 10 and plain font 14 give labelBlock 28 and
            // headerHeight 60. With a minHeaderHeight of 80, valueTop moves down by (80 - 30 - 2 -
            // 28)/2 = 10.
            valueTop += (this.minHeaderHeight - content.icon.getHeight() - 2 - labelBlock) / 2;
        }
        this.valueItems = new MenuItem[1];
        this.labelTexts = new String[1];
        this.labelTexts[0] = BaseCanvas.getText(42);
        this.valueItems[0] = new MenuItem(null, String.valueOf(content.value), 0, valueTop, 0, MenuItem.TYPE_TEXT, 0, this);
        for (int i = 0; i < this.valueItems.length; ++i) {
            this.valueItems[i].setState(MenuItem.STATE_REVEALING);
        }
        this.initListMenu(null, null, texts, true, headerHeight, listener);
    }
    
    /**
     * Advances every item by one update; onUpdate calls it only in states 0 and 3, so items
     * animate only while revealing or hiding.
     */
    public void layoutItems() {
        if (this.titleItem != null) {
            this.titleItem.update();
        }
        if (this.valueItems != null) {
            for (int i = 0; i < this.valueItems.length; ++i) {
                this.valueItems[i].update();
            }
        }
        for (int j = 0; j < this.items.length; ++j) {
            this.items[j].update();
        }
    }
    
    /**
     * Runs one frame of the state machine and always ends by clearing all remaining input, so a
     * press not consumed this frame is lost.
     */
    public void onUpdate() throws Exception {
        if (this.state == 0) {
            boolean allReady = true;
            this.layoutItems();
            for (int i = 0; i < this.items.length; ++i) {
                // Only list items are checked; the title and value items may still be animating
                // when input starts.
                if (this.items[i].state != MenuItem.STATE_IDLE) {
                    allReady = false;
                }
            }
            if (allReady) {
                if (this.cursorMode) {
                    // In cursor mode the selected row is given state 2 once the reveal has
                    // finished.
                    this.items[this.selectedIndex].setState((byte)2);
                }
                this.state = 1;
            }
            this.needsRedraw = true;
        }
        else if (this.state == 3) {
            // Only list items are checked before the menu is treated as closed.
            boolean allDone = true;
            for (int j = 0; j < this.items.length; ++j) {
                if (this.items[j].state != MenuItem.STATE_INVISIBLE) {
                    allDone = false;
                }
            }
            if (allDone) {
                // Back action returns to the screen that opened this menu
                if (this.action == 1) {
                    if (this.savedCanvas != null) {
                        BaseCanvas.game.setScene(this.savedCanvas);
                        this.savedCanvas = null;
                    }
                    if (this.savedDisplayable != null) {
                        BaseCanvas.game.showScreen(this.savedDisplayable);
                        this.savedDisplayable = null;
                    }
                }
                // The listener receives the selected index, the first line of that item and the
                // action. In layout 1 that is index 0 and the text's first line.
                if (this.listener != null) {
                    this.listener.onEvent(this, this.selectedIndex, this.items[this.selectedIndex].lines[0], this.action);
                }
                this.state = 4;
                return;
            }
            this.layoutItems();
            this.needsRedraw = true;
        }
        else if (this.state == 2) {
            // A selection that does not close the menu is reported at once
            if (this.action != 1 && this.layout != 1 && (this.layout != 0 || !this.itemEnabled[this.selectedIndex])) {
                if (this.listener != null) {
                    this.listener.onEvent(this, this.selectedIndex, this.items[this.selectedIndex].lines[0], this.action);
                }
                MenuScreen.leftSoftKey.setFrame(0);
                MenuScreen.rightSoftKey.setFrame(0);
                this.actionPending = true;
                this.state = 1;
            }
            else if (--this.repeatCounter <= 0) {
                if (this.titleItem != null) {
                    this.titleItem.setState(MenuItem.STATE_HIDING);
                }
                if (this.valueItems != null) {
                    for (int k = 0; k < this.valueItems.length; ++k) {
                        this.valueItems[k].setState(MenuItem.STATE_HIDING);
                    }
                }
                for (int l = 0; l < this.items.length; ++l) {
                    this.items[l].setState(MenuItem.STATE_HIDING);
                }
                this.state = 3;
                MenuScreen.leftSoftKey.setFrame(0);
                MenuScreen.rightSoftKey.setFrame(0);
                this.actionPending = true;
                this.needsRedraw = true;
            }
        }
        else {
            // Handles a tap when consumePressed(16384) reports one, using the stored pointer
            // coordinates.
            if (BaseCanvas.game.consumePressed(16384) && this.items != null) {
                // Tapping the scroll arrows acts like the 2 / 8 keys
                if (this.state == 1) {
                    // Each arrow's hit box is four arrow widths wide around the centre. The top
                    // one runs from two arrow heights above contentTop to one below it. It is only
                    // tested when scrolling that way is possible, and it works by feeding the
                    // number key into the normal key path.
                    if (this.scrollOffset > 0 && BaseCanvas.pointerX > this.sceneWidth / 2 - 2 * MenuScreen.arrowImage.getWidth() && BaseCanvas.pointerX < this.sceneWidth / 2 + 2 * MenuScreen.arrowImage.getWidth() && BaseCanvas.pointerY > this.contentTop - 2 * MenuScreen.arrowImage.getHeight() && BaseCanvas.pointerY < this.contentTop + MenuScreen.arrowImage.getHeight()) {
                        BaseCanvas.game.keyPressed(Canvas.KEY_NUM2);
                    }
                    if (this.scrollOffset + this.visibleCount < this.itemCount && BaseCanvas.pointerX > this.sceneWidth / 2 - 2 * MenuScreen.arrowImage.getWidth() && BaseCanvas.pointerX < this.sceneWidth / 2 + 2 * MenuScreen.arrowImage.getWidth() && BaseCanvas.pointerY > this.contentBottom - MenuScreen.arrowImage.getHeight() && BaseCanvas.pointerY < this.contentBottom + 2 * MenuScreen.arrowImage.getHeight()) {
                        BaseCanvas.game.keyPressed(Canvas.KEY_NUM8);
                    }
                }
                // A tap on a visible row selects it and starts a confirm like the left soft key,
                // but with 6 frames; this happens only in cursor mode with the left key enabled.
                for (int n = this.scrollOffset; n < this.visibleCount + this.scrollOffset; ++n) {
                    if (this.cursorMode && BaseCanvas.pointerX > this.items[n].left && BaseCanvas.pointerX < this.items[n].left + this.items[n].width && BaseCanvas.pointerY > this.items[n].top && BaseCanvas.pointerY < this.items[n].top + this.items[n].areaHeight && this.softKeyEnabled[0]) {
                        BaseCanvas.game.clearKeys();
                        MenuScreen.leftSoftKey.setFrame(1);
                        this.actionPending = true;
                        if (this.cursorMode) {
                            this.items[this.selectedIndex].setState(MenuItem.STATE_IDLE);
                            this.selectedIndex = n;
                            this.items[this.selectedIndex].setState((byte)3);
                        }
                        this.state = 2;
                        this.repeatCounter = 6;
                        this.action = 0;
                    }
                }
            }
            // Input 1 moves the cursor back one row. At the top it wraps to the last row and
            // scrolls to the last page: 10 items with 4 visible give offset 6. Without a cursor it
            // scrolls back by scrollStep and stops at 0.
            if (BaseCanvas.game.consumePressed(1)) {
                if (this.cursorMode) {
                    this.items[this.selectedIndex].setState(MenuItem.STATE_IDLE);
                    if (--this.selectedIndex < 0) {
                        this.selectedIndex = this.items.length - 1;
                        if (this.items.length > this.visibleCount) {
                            this.scrollOffset = this.items.length - this.visibleCount;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                            this.scrollChanged = true;
                        }
                    }
                    else if (this.selectedIndex < this.scrollOffset) {
                        this.scrollOffset = this.selectedIndex;
                        this.scrollChanged = true;
                    }
                    this.items[this.selectedIndex].setState((byte)2);
                }
                else if (this.scrollOffset > 0) {
                    this.scrollOffset -= this.scrollStep;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                    this.scrollChanged = true;
                }
            }
            else if (BaseCanvas.game.consumePressed(2)) {
                if (this.cursorMode) {
                    this.items[this.selectedIndex].setState(MenuItem.STATE_IDLE);
                    if (++this.selectedIndex >= this.items.length) {
                        this.selectedIndex = 0;
                        if (this.items.length > this.visibleCount) {
                            this.scrollOffset = this.selectedIndex;
                            this.scrollChanged = true;
                        }
                    }
                    else if (this.selectedIndex >= this.scrollOffset + this.visibleCount) {
                        this.scrollOffset = this.selectedIndex - this.visibleCount + 1;
                        this.scrollChanged = true;
                    }
                    this.items[this.selectedIndex].setState((byte)2);
                }
                else if (this.scrollOffset + this.visibleCount < this.itemCount) {
                    this.scrollOffset += this.scrollStep;
                    if (this.scrollOffset + this.visibleCount > this.itemCount) {
                        this.scrollOffset = this.itemCount - this.visibleCount;
                    }
                    this.scrollChanged = true;
                }
            }
            else if (BaseCanvas.game.consumePressed(16) || BaseCanvas.game.consumePressed(Prompt.softKeyLeft)) {
                if (this.softKeyEnabled[0]) {
                    BaseCanvas.game.clearKeys();
                    MenuScreen.leftSoftKey.setFrame(1);
                    this.actionPending = true;
                    if (this.cursorMode) {
                        this.items[this.selectedIndex].setState((byte)3);
                    }
                    this.state = 2;
                    this.repeatCounter = 4;
                    this.action = 0;
                }
            }
            else if (BaseCanvas.game.consumePressed(Prompt.softKeyRight) && this.softKeyEnabled[1]) {
                BaseCanvas.game.clearKeys();
                MenuScreen.rightSoftKey.setFrame(1);
                this.actionPending = true;
                this.state = 2;
                this.repeatCounter = 4;
                this.action = 1;
            }
            // The text dialog scrolls its single item line by line
            if (this.layout == 1 && this.items[0].firstLine != this.scrollOffset) {
                this.scrollChanged = true;
                this.items[0].firstLine = this.scrollOffset;
            }
        }
        BaseCanvas.game.clearKeys();
    }
    
    /**
     * Paints in layers: a full repaint when needsRedraw is set, otherwise a repaint of only the
     * list area when scrollChanged is set. After that, rows, arrows and soft keys are drawn as
     * their flags require.
     */
    public void onPaint(final Graphics graphics) {
        if (this.needsRedraw) {
            graphics.setColor(0x131216);
            graphics.fillRect(0, 0, this.sceneWidth, this.sceneHeight);
            MenuScreen.background.drawBackground(graphics);
            if (this.titleItem != null) {
                this.titleItem.draw(graphics);
            }
            if (this.content != null) {
                this.content.draw(graphics, 0);
            }
            if (this.valueItems != null) {
                for (int i = 0; i < this.valueItems.length; ++i) {
                    // The label above each value is drawn only in states 1 and 2, so it is absent
                    // while items reveal or hide.
                    if (this.state == 1 || this.state == 2) {
                        graphics.setFont(TextRenderer.smallFont);
                        TextRenderer.drawShadowedText(graphics, this.labelTexts[i], this.centerX, this.valueItems[i].top - TextRenderer.smallFontHeight - 2, Graphics.HCENTER | Graphics.TOP);
                    }
                    this.valueItems[i].draw(graphics);
                }
            }
        }
        else if (this.scrollChanged) {
            // Only the list area including its arrows is repainted
            graphics.setClip(0, this.contentTop - MenuScreen.arrowImage.getHeight(), this.sceneWidth, this.contentBottom - this.contentTop + MenuScreen.arrowImage.getHeight() * 2);
            graphics.setColor(0x131216);
            graphics.fillRect(0, 0, this.sceneWidth, this.sceneHeight);
            MenuScreen.background.drawBackground(graphics);
            graphics.setClip(0, 0, this.sceneWidth, this.sceneHeight);
        }
        if (this.layout == 0) {
            // Rows are stacked from one gap below contentTop, each stepping by its own height plus
            // the gap.
            int y = this.contentTop + this.itemGap;
            for (int j = 0; j < this.visibleCount; ++j) {
                final int index = j + this.scrollOffset;
                // Stops early when fewer items remain than visibleCount rows.
                if (index >= this.items.length) {
                    break;
                }
                // Rows are marked dirty whenever the background under them has just been
                // repainted.
                if (this.needsRedraw || this.scrollChanged) {
                    this.items[index].dirty = true;
                }
                this.items[index].setPosition(0, y);
                this.items[index].draw(graphics);
                y += this.items[index].areaHeight + this.itemGap;
            }
        }
        else {
            if (this.needsRedraw || this.scrollChanged) {
                this.items[0].dirty = true;
            }
            this.items[0].draw(graphics);
        }
        // Arrows are drawn only in state 1 and only after the area was repainted: up when rows are
        // hidden above, down when rows remain below.
        if ((this.needsRedraw || this.scrollChanged) && this.state == 1) {
            if (this.scrollOffset > 0) {
                MenuScreen.arrowImage.drawFrame(graphics, 0, (this.sceneWidth - MenuScreen.arrowImage.getWidth()) / 2, this.contentTop - MenuScreen.arrowImage.getHeight());
            }
            if (this.scrollOffset + this.visibleCount < this.itemCount) {
                MenuScreen.arrowImage.drawFrame(graphics, 1, (this.sceneWidth - MenuScreen.arrowImage.getWidth()) / 2, this.contentBottom);
            }
        }
        // The soft keys are redrawn when a key frame changed, and not in states 0 or 3.
        if ((this.needsRedraw || this.actionPending || this.scrollChanged) && this.state != 0 && this.state != 3) {
            if (this.softKeyEnabled[0]) {
                MenuScreen.background.drawSoftKey(graphics, Prompt.softKeyLeft, MenuScreen.leftSoftKey);
            }
            if (this.softKeyEnabled[1]) {
                MenuScreen.background.drawSoftKey(graphics, Prompt.softKeyRight, MenuScreen.rightSoftKey);
            }
        }
        // Each flag is cleared after one paint, so onUpdate must set it again for every further
        // repaint.
        this.needsRedraw = false;
        this.scrollChanged = false;
        this.actionPending = false;
    }
}
