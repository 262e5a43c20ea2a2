/*
 * Lays out a touch-scrolled set of item cells that either scrolls freely (layouts 0 and 1,
 * horizontal and vertical) or moves by whole pages (2 and 3). create() sets the layout, bounds and
 * item count and derives paging. After that, onPress starts a drag only inside bounds, onDrag
 * moves scrollX or scrollY with up to half the bounds size of overscroll, and onRelease snaps to a
 * cell or page and returns the tapped item's index on a tap. layoutItems turns the current scroll
 * into item rectangles, and draw paints a scroll indicator or page dots from the images given to
 * setImages.
 */
package com.game.core;

import java.util.Vector;
import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Picture;

public class ScrollGrid {
	public int layout;

	public void setLayout(int type) {
		layout = type;
	}

	private int originX;
	private int originY;

	public void setOrigin(int ox, int oy) {
		originX = ox;
		originY = oy;
	}

	private int cellWidth = 60;
	private int cellHeight = 60;

	private int itemWidth = 60;
	private int itemHeight = 60;

	/**
	 * Read as x, y, width and height; also used as the press hit area.
	 */
	private short[ ] bounds;

	public void setBounds(short[] bds) {
		bounds = bds;
	}

	public short[] getBounds() {
		return bounds;
	}

	private int pageCount = 1;
	/**
	 * Changed only by swipes in the paged layouts; scroll layouts keep it at 0.
	 */
	private int pageIndex = 0;
	private int visibleCount;
	private int itemCount;

	private int lastPageRemainder;
	private int columns;
	private int rows;

	private Picture[ ] arrows = null;

	public void setImages(Picture[] images) {
		arrows = images;
	}

	private String[] names = null;

	private int touchStartX;
	private int touchStartY;
	/**
	 * Pixel offset of the content. Settled values run from 0 down to minus the scrollable length,
	 * and drags may overshoot by half the bounds size.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * First visible item in scroll layouts; stays 0 in paged ones.
	 */
	private int position;
	/**
	 * Slot of the selected item within the visible window or page.
	 */
	private int baseOffset;
	private int delta;
	private int lastX;
	private int lastY;
	private boolean dragging = false;

	// type: 0 horizontal scroll, 1 vertical scroll, 2 horizontal pages, 3 vertical pages
	public static ScrollGrid create(int type, short[] bounds, int itemCount, int cols, int rows) {
		ScrollGrid sg = new ScrollGrid();
		sg.setLayout(type);
		sg.baseOffset = sg.position = 0;
		sg.setBounds(bounds);
		sg.itemCount = itemCount;
		sg.computePaging(cols, rows);
		return sg;
	}

	private ScrollGrid() {
	}

	/**
	 * Paged layouts need cols and rows above zero. For example, 7 items with 3 visible give 7 / 3
	 * = 2 plus one partial page, so pageCount is 3 and lastPageRemainder is 1. When the item count
	 * is an exact multiple, the last page is full and lastPageRemainder is the visible count.
	 * Scroll layouts leave pageCount at 1.
	 */
	private void computePaging(int cols, int rows) {
		pageIndex = 0;

		this.columns = cols;
		this.rows = rows;

		visibleCount = this.rows * this.columns;

		switch (layout) {
		case 0:
			this.columns = 1;
			this.rows = visibleCount;
			break;
		case 1:
			this.columns = visibleCount;
			this.rows = 1;
			break;
		case 2:
		case 3:
			pageCount = itemCount / visibleCount;
			pageCount = (itemCount % visibleCount == 0) ? pageCount : pageCount + 1;
			lastPageRemainder = (itemCount % visibleCount == 0) ? visibleCount : itemCount % visibleCount;
			break;
		}
	}

	public void draw(Graphics g) {
		switch (layout) {
		case 0:
			drawBottomArrows(g);
			break;
		case 1:
			drawRightArrows(g);
			break;
		case 2:
			drawBottomDots(g);
			break;
		case 3:
			drawRightDots(g);
			break;
		}
	}

	private void drawRightDots(Graphics g) {
		if (arrows == null || pageCount <= 1) {
			return;
		}
		final int dotHeight = arrows[0].getHeight();

		int offsetX = 0;

		if (pageCount % 2 == 0) {
			offsetX = -pageCount / 2 * dotHeight + dotHeight / 2;
		} else
		{
			offsetX = -(pageCount - 1) / 2 * dotHeight;
		}

		for (int i = 0; i < pageCount; i++) {
			if (pageIndex == i) {
				g.drawImage(arrows[1], bounds[0] + bounds[2] - 2, bounds[1] + bounds[3] / 2 + i * dotHeight + offsetX,
						10);
			} else {
				g.drawImage(arrows[0], bounds[0] + bounds[2] - 2, bounds[1] + bounds[3] / 2 + i * dotHeight + offsetX,
						10);
			}
		}
	}

	/**
	 * Dots are spaced by the dot width and centered on the bottom edge's midpoint: 4 dots 10 wide
	 * get offset -4 / 2 * 10 + 5 = -15, so they sit at -15, -5, 5 and 15; 3 dots get -10, so -10,
	 * 0 and 10. arrows[1] marks the current page, and nothing is drawn for a single page.
	 */
	private void drawBottomDots(Graphics g) {
		if (arrows == null || pageCount <= 1) {
			return;
		}
		final int dotWidth = arrows[0].getWidth();

		int offsetX = 0;

		if (pageCount % 2 == 0) {
			offsetX = -pageCount / 2 * dotWidth + dotWidth / 2;
		} else
		{
			offsetX = -(pageCount - 1) / 2 * dotWidth;
		}

		for (int i = 0; i < pageCount; i++) {
			if (pageIndex == i) {
				g.drawImage(arrows[1], bounds[0] + bounds[2] / 2 + i * dotWidth + offsetX,
						bounds[1] + bounds[3]	- 2, 33);
			} else {
				g.drawImage(arrows[0], bounds[0] + bounds[2] / 2 + i * dotWidth + offsetX,
						bounds[1] + bounds[3] - 2, 33);
			}
		}
	}

	/**
	 * arrows[0] is drawn as a track and arrows[1] as a thumb that travels over the difference of
	 * their widths, with axisX placing that travel on the track's center. Returning when
	 * everything fits also keeps the division below away from zero.
	 */
	private void drawBottomArrows(Graphics g) {
		if (arrows == null || itemCount <= visibleCount) {
			return;
		}

		final int leftAvailWidth = arrows[0].getWidth() - arrows[1].getWidth();

		final short axisLeftX = bounds[0];
		final int axisX = axisLeftX + (bounds[2] - leftAvailWidth) / 2;

		// The thumb offset is proportional to position: travel 80, 10 items with 4 visible and
		// position 3 give 3 * 80 / 6 = 40.
		int arrowsX = position * leftAvailWidth * 10 / (itemCount - visibleCount) / 10;

		arrowsX = arrowsX > leftAvailWidth ? leftAvailWidth : arrowsX;

		g.drawImage(arrows[0], bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] - arrows[1].getHeight() / 2,
				3);
		g.drawImage(arrows[1], arrowsX + axisX	, bounds[1] + bounds[3] - arrows[1].getHeight() / 2,
				3);
	}

	private void drawRightArrows(Graphics g) {
		if (arrows == null || itemCount <= visibleCount)
			return;

		final int topAvailHeight = arrows[0].getHeight() - arrows[1].getHeight();

		final short axisLeftY = bounds[1];
		final int axisY = axisLeftY + (bounds[3] - topAvailHeight) / 2;

		int arrowsY = position * topAvailHeight * 10 / (itemCount - visibleCount) / 10;
		arrowsY = arrowsY > topAvailHeight ? topAvailHeight : arrowsY;

		g.drawImage(arrows[0], bounds[0] + bounds[2] - arrows[1].getWidth() / 2,
				bounds[1] + bounds[3] / 2, 3);
		g.drawImage(arrows[1], bounds[0] + bounds[2] - arrows[1].getWidth() / 2,
				arrowsY + axisY, 3);
	}

	/**
	 * Each entry is {x, y, width, height, item index}. Scroll layouts add up to two items (one in
	 * the vertical layout) before and after the visible ones, so partly scrolled-in cells are
	 * drawn: position 5 with 4 visible gives items 3 to 10 horizontally. Paged layouts add the
	 * pages on either side of the current one.
	 */
	public Vector layoutItems() {
		Vector<int[]> itemsVector = new Vector<int[]>();
		int iStartIndex = 0, iEndIndex = 0;
		switch (layout) {
		case 0:
			if (position - 2 < 0) {
				if (position - 1 < 0) {
					iStartIndex = 0;
				} else {
					iStartIndex = position - 1;
				}
			} else {
				iStartIndex = position - 2;
			}
			for (int i = iStartIndex; (i < (position + visibleCount + 2)) && i < itemCount; i++) {
				itemsVector.addElement(new int[] { originX + cellWidth * i + scrollX
 , originY, itemWidth, itemHeight, i });
			}

			break;
		case 1:
			if (position - 1 < 0) {
				iStartIndex = 0;
			} else {
				iStartIndex = position - 1;
			}

			for (int i = iStartIndex; (i < (position + visibleCount + 1)) && i < itemCount; i++) {
				itemsVector.addElement(new int[] { originX, originY + cellHeight * i + scrollY, itemWidth, itemHeight, i });
			}

			break;
		case 2:
			if (pageIndex - 1 < 0) {
				iStartIndex = 0;
			} else {
				iStartIndex = pageIndex - 1;
			}
			iEndIndex = pageIndex + 1;

			for (int i = iStartIndex; i <= iEndIndex && i < pageCount; i++) {
				for (int j = 0; j < visibleCount; j++) {
					if (visibleCount * i + j < itemCount) {
						itemsVector.addElement(new int[] {
								originX + bounds[2] * i + j % this.rows * cellWidth	+ scrollX, originY + j / this.rows
										* cellHeight, itemWidth, itemHeight, visibleCount * i + j });
					}
				}
			}

			break;
		case 3:
			if (pageIndex - 1 < 0) {
				iStartIndex = 0;
			} else {
				iStartIndex = pageIndex - 1;
			}

			iEndIndex = pageIndex + 1;

			for (int i = iStartIndex; i <= iEndIndex && i < pageCount; i++) {
				for (int j = 0; j < visibleCount; j++) {

					if (visibleCount * i + j < itemCount) {
						itemsVector.addElement(new int[] { originX + j % this.rows * cellWidth, originY + bounds[3]
								* i + j / this.rows * cellHeight	+ scrollY, itemWidth, itemHeight, visibleCount * i + j });
					}
				}
			}
			break;
		}
		return itemsVector;
	}

	/**
	 * Snaps the scroll to a whole cell or page. If the pointer moved less than 10 pixels, it
	 * hit-tests the visible slots. Returns -1 when no drag began or no slot was hit.
	 */
	public int onRelease(int x, int y) {
		if (!dragging) {
			return -1;
		}

		switch (layout) {
		case 0:
			if (itemCount > visibleCount) {
				// Most negative settled scrollX, where the last item reaches the end of the
				// window.
				int value = (itemCount - visibleCount) * cellWidth * -1;

				if (scrollX > 0) {
					scrollX = 0;
					position = 0;
				} else if (scrollX < value) {
					scrollX = value;
				} else {
					if (x < touchStartX) {
						// A leftward swipe snaps on toward the last item: scrollX -130 with
						// 60-pixel cells snaps to -180, and otherwise to -120. A scroll already on
						// a cell stays there.
						scrollX = Math.floorDiv(scrollX, cellWidth) * cellWidth;
						if (scrollX < value) {
							scrollX = value;
						}
					} else {
						// A rightward or still release truncates toward zero and snaps back toward
						// the first item: -130 becomes -120.
						scrollX = (scrollX / cellWidth) * cellWidth;
					}
				}

				position = Math.abs(scrollX / cellWidth);
			}

			if (Math.abs(x - touchStartX) < 10) {
				// Slots are tested at unscrolled positions because scrollX is now a whole number
				// of cells, so slot i shows item position + i.
				for (int i = 0; i < visibleCount; i++) {
					if (i < itemCount - position) {
						short[] rect = { (short) (originX + cellWidth * i), (short) originY, (short) itemWidth,
								(short) itemHeight };

						if (MathUtil.contains(x, y, rect)) {
							setBaseOffset(i);
							return getIndex();
						}
					} else {
						break;
					}
				}
			}
			break;
		case 1:
			if (itemCount > visibleCount) {
				int value = (itemCount - visibleCount) * cellHeight * -1;
				if (scrollY > 0) {
					scrollY = 0;
				} else if (scrollY < value) {
					scrollY = value;
				} else {
					// Vertical releases always truncate toward zero, whatever the direction: -130
					// with 60-pixel cells becomes -120.
					scrollY = (scrollY / cellHeight) * cellHeight;
				}

				position = Math.abs(scrollY / cellHeight);
			}

			if (Math.abs(y - touchStartY) < 10) {

				for (int i = 0; i < visibleCount; i++) {
					if (i < itemCount - position) {
						short[] rect = { (short) originX, (short) (originY + cellHeight * i), (short) itemWidth,
								(short) itemHeight };

						if (MathUtil.contains(x, y, rect)) {
							setBaseOffset(i);
							return getIndex();
						}
					} else {
						break;
					}
				}
			}

			break;
		case 2:

			// A swipe of 10 or more pixels to the right goes back a page and more than 10 to the
			// left goes forward, both clamped to the valid pages.
			if (x - touchStartX >= 10) {
				pageIndex = --pageIndex < 0 ? 0 : pageIndex;
			} else if (x - touchStartX < -10) {
				pageIndex = ++pageIndex > pageCount - 1 ? (pageCount - 1) : pageIndex;
				// Keeps the selected slot inside the last page's items, so getIndex stays below
				// itemCount.
				if (pageIndex == pageCount - 1 && getBaseOffset() >= lastPageRemainder) {
					setBaseOffset(lastPageRemainder - 1);
				}
			}


			// Pages sit one bounds width apart, so the release lands exactly on a page.
			scrollX = pageIndex * bounds[2] * -1;


			if (Math.abs(x - touchStartX) < 10) {
				for (int i = 0; i < visibleCount; i++) {
					if (pageIndex * visibleCount + i < itemCount) {
						short[] rect = {
								(short) (originX + i % this.rows * cellWidth),
								(short) (originY + i / this.rows * cellHeight), (short) itemWidth, (short) itemHeight };

						if (MathUtil.contains(x, y, rect)) {
							this.setBaseOffset(i);
							return getIndex();
						}
					} else {
						break;
					}
				}
			}
			break;
		case 3:

			if (y - touchStartY >= 10) {
				pageIndex = --pageIndex < 0 ? 0 : pageIndex;
			} else if (y - touchStartY < -10) {
				pageIndex = ++pageIndex > pageCount - 1 ? (pageCount - 1) : pageIndex;
				if (pageIndex == pageCount - 1 && getBaseOffset() >= lastPageRemainder) {
					setBaseOffset(lastPageRemainder - 1);
				}
			}


			scrollY = pageIndex * bounds[3] * -1;


			if (Math.abs(y - touchStartY) < 10) {
				for (int i = 0; i < visibleCount; i++) {
					if (pageIndex * visibleCount + i < itemCount) {
						short[] rect = { (short) (originX + i % this.rows * cellWidth),
								(short) (originY + i / this.rows * cellHeight),
								(short) itemWidth, (short) itemHeight };

						if (MathUtil.contains(x, y, rect)) {
							setBaseOffset(i);
							return getIndex();
						}
					} else {
						break;
					}
				}
			}

			break;
		}
		return -1;
	}

	/**
	 * The press point is recorded even outside bounds, but onDrag and onRelease then do nothing.
	 */
	public void onPress(int x, int y) {
		dragging = true;
		if (!MathUtil.contains(x, y, bounds)) {
			dragging = false;
		}

		touchStartX = x;
		touchStartY = y;
		lastX = x;
		lastY = y;
	}

	/**
	 * Scrolling starts only once the pointer is more than 10 pixels from the press point. lastX is
	 * first set at the press, so the first counted move carries those first pixels too: a press at
	 * 100 and a drag to 115 give a delta of 15.
	 */
	public void onDrag(int x, int y) {
		if (!dragging) {
			return;
		}

		switch (layout) {
		case 0:
			if (Math.abs(x - touchStartX) > 10) {
				if (itemCount > visibleCount) {
					delta = x - lastX;
					lastX = x;
					scrollX += delta;

					if (scrollX > bounds[2] / 2)
						scrollX = bounds[2] / 2;

					int value = (itemCount - visibleCount) * cellWidth * -1;

					if (scrollX < (value - bounds[2] / 2)) {
						scrollX = value - bounds[2] / 2;
					}

					// Counts the cells scrolled, rounded toward the next item on a leftward drag:
					// scrollX -130 with 60-pixel cells gives -2, then -3, so position 3.
					// Overscroll to the right gives 0.
					position = scrollX / cellWidth;
					if (x < touchStartX) {
						position--;
						if (position <= (itemCount - visibleCount) * -1) {
							position = (itemCount - visibleCount) * -1;
						}
					}
					position = position <= 0 ? Math.abs(position) : 0;
				}
			}
			break;
		case 1:
			if (Math.abs(y - touchStartY) > 10) {
				if (itemCount > visibleCount) {
					delta = y - lastY;
					lastY = y;
					scrollY += delta;

					if (scrollY > bounds[3] / 2)
						scrollY = bounds[3] / 2;

					int value = (itemCount - visibleCount) * cellHeight * -1;


					if (scrollY < value - bounds[3] / 2) {
						scrollY = value - bounds[3] / 2;
					}

					position = scrollY / cellHeight;
					position = position <= 0 ? Math.abs(position) : 0;
				}
			}
			break;
		case 2:
			if (Math.abs(x - touchStartX) > 10) {
				if (itemCount > visibleCount) {
					delta = x - lastX;
					lastX = x;
					scrollX += delta;

					if (scrollX > bounds[2] / 2) {
						scrollX = bounds[2] / 2;
					}

					// Paged drags are clamped the same way, to the first or last page plus half a
					// bounds width of overshoot; the page itself changes only on release.
					int value = (pageCount - 1) * bounds[2] * -1;

					if (scrollX < value - bounds[2] / 2) {
						scrollX = value - bounds[2] / 2;
					}
				}
			}
			break;
		case 3:
			if (Math.abs(y - touchStartY) > 10) {

				if (itemCount > visibleCount) {
					delta = y - lastY;
					lastY = y;
					scrollY += delta;

					if (scrollY > bounds[3] / 2) {
						scrollY = bounds[3] / 2;
					}

					int value = (pageCount - 1) * bounds[3] * -1;

					if (scrollY < value - bounds[3] / 2) {
						scrollY = value - bounds[3] / 2;
					}

				}
			}
			break;
		}
	}

	public void setItemSize(int iw, int ih) {
		itemWidth = iw;
		itemHeight = ih;
	}

	public void setCellSize(int cellW, int cellH) {
		cellWidth = cellW;
		cellHeight = cellH;
	}

	/**
	 * pageIndex is 0 in scroll layouts and position is 0 in paged ones, so this is either position
	 * + slot or page start + slot: page 2 with 6 items per page and slot 1 gives 13.
	 */
	public int getIndex() {
		return pageIndex * visibleCount + position + baseOffset;
	}

	public int getBaseOffset() {
		return baseOffset;
	}

	public void setBaseOffset(int baseOffset) {
		this.baseOffset = baseOffset;
	}
}
