/*
 * Computes every pixel position of the pool management screen from the GUI width and height.
 * Footer bands are stacked upward from the bottom: the page row first, then one or two action
 * rows. A grid of square cells fills the space between GRID_TOP and the footer, with a centred
 * search box above it and a close button at the top right. compute is the only way to build an
 * instance, and every field is final.
 */
package daldevan.rsl.common.ui;

/**
 * Pixel geometry for the pool management screen, computed from the GUI size.
 */
public final class PoolLayout {
    public static final int PADDING = 12;
    public static final int GAP = 4;

    public static final int TITLE_Y = 8;
    public static final int SEARCH_Y = 24;
    public static final int SEARCH_HEIGHT = 20;
    public static final int STATUS_Y = 52;
    public static final int MESSAGE_Y = STATUS_Y + 12;                   // 64
    public static final int GRID_TOP = MESSAGE_Y + 14;                   // 78
    public static final int ACTION_HEIGHT = 20;
    public static final int ACTION_GAP = 6;
    public static final int ACTION_ROW_GAP = 4;
    public static final int PAGE_HEIGHT = 20;
    public static final int PAGE_BUTTON_WIDTH = 24;
    public static final int CLOSE_SIZE = 20;
    public static final int CLOSE_Y = 2;

    public final int width;
    public final int height;

    public final int searchX;
    public final int searchWidth;

    public final int columns;
    public final int rows;
    public final int cell;
    public final int gridLeft;
    public final int gridTop;
    public final int gridWidth;
    public final int gridHeight;
    /**
     * This is the number of grid cells shown per page.
     */
    public final int pageSize;

    /**
     * This is true when the width is below 700, which splits the actions into two rows of 5 and 4.
     */
    public final boolean twoFooterRows;
    public final int pageY;
    public final int pagePrevX;
    public final int pageNextX;
    public final int pageLabelX;

    public final int closeX;
    public final int closeY;
    public final int closeSize;

    public final int actionY;
    public final int actionStartX;
    public final int actionButtonWidth;
    /**
     * In wide mode this second group shares actionY and continues to the right of the first five
     * buttons.
     */
    public final int action2Y;
    public final int action2StartX;
    public final int action2ButtonWidth;

    private PoolLayout(int width, int height,
                       int searchX, int searchWidth,
                       int columns, int rows, int cell,
                       int gridLeft, int gridTop, int gridWidth, int gridHeight,
                       boolean twoFooterRows, int pageY, int pagePrevX, int pageNextX, int pageLabelX,
                       int closeX, int closeY, int closeSize,
                       int actionY, int actionStartX, int actionButtonWidth,
                       int action2Y, int action2StartX, int action2ButtonWidth) {
        this.width = width;
        this.height = height;
        this.searchX = searchX;
        this.searchWidth = searchWidth;
        this.columns = columns;
        this.rows = rows;
        this.cell = cell;
        this.gridLeft = gridLeft;
        this.gridTop = gridTop;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.pageSize = columns * rows;
        this.twoFooterRows = twoFooterRows;
        this.pageY = pageY;
        this.pagePrevX = pagePrevX;
        this.pageNextX = pageNextX;
        this.pageLabelX = pageLabelX;
        this.closeX = closeX;
        this.closeY = closeY;
        this.closeSize = closeSize;
        this.actionY = actionY;
        this.actionStartX = actionStartX;
        this.actionButtonWidth = actionButtonWidth;
        this.action2Y = action2Y;
        this.action2StartX = action2StartX;
        this.action2ButtonWidth = action2ButtonWidth;
    }

    public static PoolLayout compute(int width, int height) {
        // Width and height are floored at 1 so later sizes and divisions stay positive.
        int w = Math.max(1, width);
        int h = Math.max(1, height);

        boolean twoRows = w < 700;

        // Footer bands are anchored to the bottom and stacked upward, with a gap above the
        // grid so grid cells stay clear of the top action row.
        int pageY = h - PAGE_HEIGHT - GAP;
        int actionY;
        int action2Y;
        int gridBottom;
        if (twoRows) {
            // For h = 300, pageY is 276 and action2Y is 252. Two rows give actionY 228 and
            // gridBottom 214. One row gives actionY 252 and gridBottom 238.
            action2Y = pageY - ACTION_ROW_GAP - ACTION_HEIGHT;
            actionY = action2Y - ACTION_ROW_GAP - ACTION_HEIGHT;
            gridBottom = actionY - 14;
        } else {
            action2Y = pageY - ACTION_ROW_GAP - ACTION_HEIGHT;
            actionY = action2Y;
            gridBottom = action2Y - 14;
        }

        int availableWidth = Math.max(1, w - PADDING * 2);
        int availableHeight = Math.max(1, gridBottom - GRID_TOP);
        // The cell size aims at about 20 columns and 10 rows, clamped to 20..30. For 800x400,
        // availableWidth is 776 and availableHeight is 260, so min(38, 26) gives 26.
        int cell = clamp(20, 30, Math.min(availableWidth / 20, availableHeight / 10));
        // Adding GAP counts n cells plus n-1 gaps: n*(cell+GAP) <= available+GAP. With the example
        // values, (776+4)/30 gives 26 columns and 264/30 gives 8 rows.
        int columns = Math.max(1, (availableWidth + GAP) / (cell + GAP));
        int rows = Math.max(1, (availableHeight + GAP) / (cell + GAP));
        int gridWidth = columns * cell + (columns - 1) * GAP;
        int gridHeight = rows * cell + (rows - 1) * GAP;
        // The grid is centred but never starts left of PADDING. In the example gridWidth is 776,
        // so gridLeft is 12.
        int gridLeft = Math.max(PADDING, (w - gridWidth) / 2);
        // Spare height is split evenly above and below. In the example gridHeight is 236, so
        // gridTop is 78 + 12 = 90.
        int gridTop = GRID_TOP + Math.max(0, (availableHeight - gridHeight) / 2);

        // The search box is at most 640 wide and centred.
        int searchWidth = Math.min(640, availableWidth);
        int searchX = (w - searchWidth) / 2;

        // Page footer: previous and next buttons on either side of the centred page label.
        int pageLabelX = w / 2;
        // Both page buttons are clamped to stay within PADDING of the edges. For w = 800,
        // pagePrevX is 314 and pageNextX is 462.
        int pagePrevX = Math.max(PADDING, pageLabelX - PAGE_BUTTON_WIDTH - GAP - 58);
        int pageNextX = Math.min(w - PADDING - PAGE_BUTTON_WIDTH, pageLabelX + PAGE_BUTTON_WIDTH + GAP + 34);

        int actionButtonWidth;
        int action2ButtonWidth;
        int actionStartX;
        int action2StartX;
        if (twoRows) {
            int count = 5;
            // Buttons are 40..110 wide. For w = 600 this gives 110, a row of 574 starting at 13;
            // the second row is 458 wide starting at 71.
            actionButtonWidth = Math.min(110, Math.max(40, (w - PADDING * 2 - ACTION_GAP * (count - 1)) / count));
            int actionsWidth = actionButtonWidth * count + ACTION_GAP * (count - 1);
            int secondRowCount = 4;
            action2ButtonWidth = Math.min(110, Math.max(40, (w - PADDING * 2 - ACTION_GAP * (secondRowCount - 1)) / secondRowCount));
            int actions2Width = action2ButtonWidth * secondRowCount + ACTION_GAP * (secondRowCount - 1);
            actionStartX = Math.max(PADDING, (w - actionsWidth) / 2);
            action2StartX = Math.max(PADDING, (w - actions2Width) / 2);
        } else {
            int count = 9;
            // For w = 800, buttons are 80 wide on a row of 768 starting at 16. action2StartX is 16
            // + 84*5 = 436, the sixth slot.
            actionButtonWidth = Math.min(110, Math.max(56, (w - PADDING * 2 - ACTION_GAP * (count - 1)) / count));
            int actionsWidth = actionButtonWidth * count + ACTION_GAP * (count - 1);
            action2ButtonWidth = actionButtonWidth;
            actionStartX = Math.max(PADDING, (w - actionsWidth) / 2);
            action2StartX = actionStartX + (actionButtonWidth + ACTION_GAP) * 5;
        }

        // The close button sits PADDING from the right edge but never left of PADDING.
        int closeX = Math.max(PADDING, w - PADDING - CLOSE_SIZE);
        int closeY = CLOSE_Y;
        int closeSize = CLOSE_SIZE;
        return new PoolLayout(w, h,
                searchX, searchWidth,
                columns, rows, cell,
                gridLeft, gridTop, gridWidth, gridHeight,
                twoRows, pageY, pagePrevX, pageNextX, pageLabelX,
                closeX, closeY, closeSize,
                actionY, actionStartX, actionButtonWidth,
                action2Y, action2StartX, action2ButtonWidth);
    }

    private static int clamp(int min, int max, int value) {
        return Math.max(min, Math.min(max, value));
    }
}
