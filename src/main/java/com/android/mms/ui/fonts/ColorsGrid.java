/*
 * Shows a grid of color swatches for picking a font color or a theme color, and stores the choice
 * in shared preferences. The constructor picks the mode by comparing the view's id with the theme
 * grid id. Once the view is attached, waitForLayout waits for a measured size, and relayout then
 * builds square swatches from it; when height is the limit, relayout shrinks the grid's width and
 * waits for another layout pass. A click moves a selection ring, drawn as the swatch's foreground,
 * and reports the color and index to the listener; applyColor recolors the extra custom swatch.
 * setType must run before the first layout, and saveColors writes the stored color with its two
 * extra values.
 */
package com.android.mms.ui.fonts;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.mms.MmsApp;
import com.android.mms.ui.MessageColorActivity;
import com.android.mms.ui.custom.ThemeColorDialogFragment;
import com.android.mms.util.MmsLog;

public class ColorsGrid extends GridLayout implements View.OnClickListener {

    /**
     * Palette for FONT mode; its length is also the tag given to the custom swatch in that mode.
     */
    public static final int[] fontColors = new int[] {
            Color.rgb(0xf4, 0x43, 0x36), Color.rgb(0x9c, 0x27, 0xb0),
            Color.rgb(0x3f, 0x51, 0xb5), Color.rgb(0x4c, 0xb0, 0x50),
            Color.rgb(0xff, 0xc2, 0x05),
            Color.rgb(0x0, 0x0, 0x0), Color.rgb(0x9e, 0x9e, 0x9e),
            Color.rgb(0xfe, 0xfe, 0xfe) };
    
    /**
     * fontStrokeColor rings a selected FONT swatch, darkStrokeColor rings a selected THEME swatch,
     * and unselectedStrokeColor outlines every swatch.
     */
    public static final int fontStrokeColor = Color.rgb(150, 150, 150);
    public static final int unselectedStrokeColor = Color.rgb(150, 150, 150);
    public static final int darkStrokeColor = Color.rgb(72, 72, 72);
	
	private final Context mContext;
	private ColorSwatchLayout customView;
	/**
	 * -1 means no swatch is selected; otherwise it holds a swatch tag, where the palette length
	 * stands for the custom swatch.
	 */
	private int selectedIndex = -1;
	/**
	 * Color shown by the custom swatch and written by saveColors; it is -1 when the preference is
	 * absent, which saveColors treats as nothing chosen.
	 */
	private int selectedColor;
	private Drawable selectedDrawable;
	private ColorSelectListener listener;
	private SharedPreferences prefs;
	private ColorsGrid$Mode mode = ColorsGrid$Mode.FONT;
	/**
	 * Stays 0 until setType runs.
	 */
	private int rowCount;
	private final int columnCount;
	private final int cornerRadius;
	private final int unselectedBorderWidth;
	private final int selectedBorderWidth;
	private int vSpace;
	private int hSpace;
	/**
	 * 0 builds only the palette; 1 also adds the custom swatch and the preview.
	 */
	private int mType = 0;
	/**
	 * Last measured size of the grid; a 0 in either value makes waitForLayout wait for a layout
	 * pass.
	 */
	int gridWidth;
	int gridHeight;
	/**
	 * Two extra values stored next to the color under the mode's keys; applyColor replaces them
	 * and saveColors writes them.
	 */
	int savedParamA;
	int savedParamB;
	MessageColorActivity colorActivity;
	
	public ColorsGrid(Context context) {
        this(context, null);
    }

    public ColorsGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorsGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        Resources res = mContext.getResources();
        columnCount = res.getInteger(com.teltario.message.R.integer.icon_settings_font_color_panel_color_grids_column);
        cornerRadius = res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_color_round);
        vSpace = res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_v_space);
        hSpace = res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_h_space);
        setColumnCount(columnCount);
        prefs = mContext.getSharedPreferences(
                "com.teltario.message_preferences", Context.MODE_PRIVATE);
        // The super constructor has already set the id from the inflation attributes, so the mode
        // follows the id given in the layout.
        if (getId() != com.teltario.message.R.id.theme_color_grids) {
        	MmsLog.debug("ColorsGrid", "ColorsGrid for font color");
        	mode = ColorsGrid$Mode.FONT;
        	// Reads the stored color (default -1) and its two extra values under the FONT keys.
        	selectedColor = prefs.getInt(FontColorDialog.pendingFontFamily, -1);
        	savedParamA = prefs.getInt(FontColorDialog.pendingFontStyle, 0);
        	savedParamB = prefs.getInt(FontColorDialog.pendingFontSize, 0);
        	selectedBorderWidth = res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_selected_border_width);
        } else {
        	MmsLog.debug("ColorsGrid", "ColorsGrid for theme color");
        	mode = ColorsGrid$Mode.THEME;
        	selectedColor = prefs.getInt(
                    ThemeColorDialogFragment.themeKey, -1);
        	savedParamA = prefs.getInt(ThemeColorDialogFragment.themeValue, 0);
        	savedParamB = prefs.getInt(ThemeColorDialogFragment.themeLabel, 0);
        	selectedBorderWidth = res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_theme_color_panel_selected_border_width);
        }
        unselectedBorderWidth = res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_unselected_border_width);
        // createSelectedDrawable reads mode and selectedBorderWidth, so it must run after the
        // branch above has set both.
        selectedDrawable = createSelectedDrawable();
        // Turning off clipping lets children draw outside their own bounds and into the grid's
        // padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Fills the swatch with the color and outlines it with the thin unselected stroke. The shape
     * matches the selection ring of the same mode, a rounded square for FONT and an oval for
     * THEME, so the ring lines up over the swatch.
     */
    private GradientDrawable createColorDrawable(int color) {
    	GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setStroke(unselectedBorderWidth, unselectedStrokeColor);
        if (mode == ColorsGrid$Mode.FONT) d.setCornerRadius(cornerRadius);
        else d.setShape(GradientDrawable.OVAL);
        return d;
    }

    /**
     * Adds one square swatch per palette color in row-major order, each colorLength pixels on a
     * side. The palette index is columnCount * row + column, so with 4 columns, row 1 column 2 is
     * entry 6; the swatch is tagged with that index, which onClick reads back.
     */
    private void addColorViews(int colorLength) {

        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < columnCount; ++j) {
                int index = (int) (columnCount * i + j);
                // Ends the row once the palette is used up; every later row also starts past the
                // end, so no swatch is added beyond the last color.
                if (index >= (mode == ColorsGrid$Mode.FONT ? fontColors.length : MmsApp.themeColors.length)) break;

                LayoutParams lp = new LayoutParams();
                lp.width = colorLength;
                lp.height = colorLength;
                lp.setGravity(Gravity.CENTER);
                int top, bottom, left, right;
                // Only inner sides get half gaps, so two neighbours together leave a full vSpace
                // or hSpace gap and outer edges get none. This matches the total gap that relayout
                // subtracts when it sizes the swatches.
                if (i == 0) {
                	top = 0;
                	bottom = vSpace/2;
                } else if (i == rowCount - 1) {
                	top = vSpace/2;
                	bottom = 0;
                } else {
                	top = vSpace/2;
                	bottom = vSpace/2;
                }
                if (j == 0) {
					left = 0;
                	right = hSpace/2;
                } else if (j == columnCount - 1) {
                	left = hSpace/2;
                	right = 0;
                } else {
                	left = hSpace/2;
                	right = hSpace/2;
                }
                lp.setMargins(left, top, right, bottom);

                ColorSwatchLayout swatchLayout = new ColorSwatchLayout(mContext);
                if (index == (mode == ColorsGrid$Mode.FONT ? fontColors.length : MmsApp.themeColors.length)) {
                	ImageView ivCustomColor = new ImageView(mContext);
                	ivCustomColor.setImageResource(com.teltario.message.R.drawable.asus_icon_settings_color_more_ic);
                	swatchLayout.addView(ivCustomColor);
                	swatchLayout.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// for custom color preference
							FragmentManager fm = colorActivity.getFragmentManager();
							FontColorDialog fragment = new FontColorDialog();
							Bundle args = new Bundle();
							args.putBoolean(FontColorDialog.EDIT_MODE, true);
							if (mode == ColorsGrid$Mode.FONT)
								args.putInt(FontColorDialog.COLOR_MODE, Color.WHITE);
							else
								args.putInt(FontColorDialog.COLOR_MODE, Color.TRANSPARENT);
							fragment.setArguments(args);
							fragment.setType(FontColorDialog.CUSTOM_ICON_SETTINGS);
							fragment.show(fm, FontColorDialog.CUSTOM_ICON_SETTINGS_TAG);
						}
                		
                	});
                } else {
                	swatchLayout.setTag(Integer.valueOf(index));
                	swatchLayout.setOnClickListener(this);
                	int colorInt;
                	if (mode == ColorsGrid$Mode.FONT) colorInt = fontColors[index];
                	else colorInt = MmsApp.themeColors[index];
                	GradientDrawable d = createColorDrawable(colorInt);
                	swatchLayout.setColor(colorInt);
                	// Puts the ring back on the selected swatch, because relayout throws away all
                	// children before rebuilding.
                	swatchLayout.setForeground(selectedIndex == index ? selectedDrawable : null);
                	swatchLayout.setBackground(d);
                }
                swatchLayout.setLayoutParams(lp);
                addView(swatchLayout);
            }
        }
    }
    
    /**
     * Appends the custom swatch, painted with selectedColor and tagged with the palette length,
     * followed by a preview spanning the other columnCount - 1 columns. The preview width covers
     * those swatches and the full gaps between them: with 5 columns, size 70 and hSpace 10 it is
     * 70 * 4 + 10 * 3 = 310. The custom swatch's right margin and the preview's left margin, half
     * a gap each, make up the gap between the two.
     */
    private void addCustomView(int colorSize) {
    	customView = new ColorSwatchLayout(mContext);
        LayoutParams lp = new LayoutParams();
        lp.width = colorSize;
        lp.height = colorSize;
        lp.setMargins(0, 0, hSpace/2, 0);
        customView.setLayoutParams(lp);
        customView.setForeground(selectedIndex == (mode == ColorsGrid$Mode.FONT ? fontColors.length : MmsApp.themeColors.length) ? selectedDrawable : null);
        customView.setTag(Integer.valueOf((mode == ColorsGrid$Mode.FONT ? fontColors.length : MmsApp.themeColors.length)));
        customView.setOnClickListener(this);
        GradientDrawable d = createColorDrawable(selectedColor);
        customView.setColor(selectedColor);
        customView.setBackground(d);
        addView(customView);
        
        ColorPreviewLayout previewLayout = new ColorPreviewLayout(mContext);
        LayoutParams previewLayoutParam = new LayoutParams();
        previewLayoutParam.setMargins(hSpace/2, 0, 0, 0);
        previewLayoutParam.height = colorSize;
        previewLayoutParam.width = colorSize * (columnCount - 1) + hSpace * (columnCount - 2);
        previewLayoutParam.columnSpec = GridLayout.spec(UNDEFINED, columnCount - 1);
        previewLayout.setLayoutParams(previewLayoutParam);
        previewLayout.setColorsGrid(this);
        previewLayout.setBackground(mContext.getResources().getDrawable(com.teltario.message.R.drawable.asus_icon_settings_color_cycle_strokes));
        addView(previewLayout);
    }

    /**
     * Builds a stroke-only drawable with no fill, so the swatch color shows inside the ring when
     * it is used as a foreground. One instance is moved between swatches as the selection changes.
     */
    private GradientDrawable createSelectedDrawable() {
    	GradientDrawable d = new GradientDrawable();
    	if (mode == ColorsGrid$Mode.FONT) {
    		d.setStroke(selectedBorderWidth, fontStrokeColor);
    		d.setCornerRadius(cornerRadius);
    	} else {
    		d.setStroke(selectedBorderWidth, darkStrokeColor);
    		d.setShape(GradientDrawable.OVAL);
    	}
        return d;
    }

    /**
     * Does nothing once both sizes are known. Otherwise it registers a one-shot global layout
     * listener that records the measured size and calls relayout, and requests a layout so that
     * this pass happens.
     */
    private void waitForLayout() {
        if (gridWidth == 0 || gridHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the child and layout-param changes
                    // made by relayout cannot trigger it again.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    gridWidth = getWidth();
                    gridHeight = getHeight();
                    relayout();
                }
            });
            requestLayout();
        }
    }

    /**
     * Rebuilds every child for the current gridWidth and gridHeight, using as swatch side the
     * smaller of the per-column width and the per-row height left after gaps and padding. Example:
     * 5 columns, 2 rows, gaps of 10, no padding, grid 500 x 150: width (500 - 40) / 5 = 92, height
     * (150 - 10) / 2 = 70, so the size is 70.
     */
    final void relayout() {
        removeAllViews();
        Resources res = mContext.getResources();
        int colorWidth = ((int) gridWidth - hSpace * (columnCount - 1)
        		- res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_padding_left)
    			- res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_padding_right)
    			) / columnCount;
        int colorHeight = ((int) gridHeight - vSpace * (rowCount - 1)
        		- res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_padding_top)
    			- res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_padding_bottom)
    			) / rowCount;
        int colorSize = Math.min(colorWidth, colorHeight);
        if (colorSize != colorWidth) {
        	// shrink the grid to fit the height-limited swatches, then lay out again
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        	// Width that fits the height-limited swatches exactly: 70 * 5 + 40 = 390 in the
        	// example above. If the height stays 150, the next pass gives 70 both ways and builds
        	// the views.
        	int oriW = colorSize * columnCount + hSpace * (columnCount-1) 
    				+ res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_padding_left)
        			+ res.getDimensionPixelSize(com.teltario.message.R.dimen.icon_settings_font_color_panel_color_grids_padding_right);
        	lp.width = oriW;
        	setLayoutParams(lp);
        	// Zeroing the size makes waitForLayout register a listener instead of returning at
        	// once.
        	gridHeight = gridWidth = 0;
    		waitForLayout();
        } else {
        	// Any mType other than 0 or 1 leaves the grid empty.
        	if (mType == 0) addColorViews(colorSize);
        	else if (mType == 1) {
        		addColorViews(colorSize);
        		addCustomView(colorSize);
        	}
        }
    }
    
    /**
     * Stores the color and its two extra values and repaints the custom swatch. That swatch exists
     * only after addCustomView has run, so the grid must be type 1 and already laid out. With own
     * true nothing else happens. Otherwise the custom swatch becomes selected and the listener is
     * told: directly when it is already selected, or else through onClick, which also moves the
     * ring.
     */
    void applyColor(int color, boolean own, int selParam1, int selParam2) {
    	savedParamA = selParam1;
    	savedParamB = selParam2;
    	selectedColor = color;
        customView.setColor(color);
        GradientDrawable d = createColorDrawable(color);
        customView.setBackground(d);
        if (!own) {
        	if (selectedIndex == (mode == ColorsGrid$Mode.FONT ? fontColors.length : MmsApp.themeColors.length)) {
                if (listener != null) listener.onColorSelected(color, selectedIndex);
            } else {
            	onClick(customView);
            }
        }
    }

    public void setOnColorChangeListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * When the grid holds the full palette, a child's position equals its tag, so the index picks
     * that child. An index at or past the child count, as before the first layout, is only stored,
     * and the rebuild draws the ring later. A negative index clears every ring, since getChildAt
     * then returns null.
     */
    public void selectIndex(int index) {
    	selectedIndex = index;
    	if (selectedIndex < getChildCount()) {
    		clearForegrounds();
    		View child = getChildAt(selectedIndex);
    		if (child == null) return;
    		if (child instanceof ColorSwatchLayout) {
    			((ColorSwatchLayout) child).setForeground(selectedDrawable);
    		}
    	}
    }

    /**
     * The wait starts on every attach, but once gridWidth and gridHeight are set, later attaches
     * do nothing.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        waitForLayout();
    }

    /**
     * Scans the children so the ring moves only among swatches in this grid; the type check skips
     * the preview. Only selectedIndex changes here, while selectedColor, which saveColors writes,
     * is set only by the constructor and applyColor. If the view is not a child, color stays -1
     * and the listener gets the previous index.
     */
    @Override
    public void onClick(View view) {
        int color = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ColorSwatchLayout)) continue;
            if (child == view) {
                selectedIndex = (Integer) child.getTag();
                color = ((ColorSwatchLayout) child).getColor();
                ((ColorSwatchLayout) child).setForeground(selectedDrawable);
            } else {
                ((ColorSwatchLayout) child).setForeground(null);
            }
        }
        if (listener != null) listener.onColorSelected(color, selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSelectedColor() {
    	return selectedColor;
    }

    /**
     * Writes the color and its two values under the current mode's keys unless the color is -1.
     * apply commits asynchronously, and when there is nothing to write it commits an empty edit.
     */
    public void saveColors() {
        SharedPreferences.Editor editor = prefs.edit();;

        // check if user has selected a color
        if (selectedColor != -1) {
        	if (mode == ColorsGrid$Mode.FONT) {
        		editor.putInt(FontColorDialog.pendingFontFamily, selectedColor);
        		editor.putInt(FontColorDialog.pendingFontStyle, savedParamA);
        		editor.putInt(FontColorDialog.pendingFontSize, savedParamB);
        	} else if (mode == ColorsGrid$Mode.THEME) {
        		editor.putInt(ThemeColorDialogFragment.themeKey, selectedColor);
        		editor.putInt(ThemeColorDialogFragment.themeValue, savedParamA);
        		editor.putInt(ThemeColorDialogFragment.themeLabel, savedParamB);
        	}
        }
        editor.apply();
    }
    
    /**
     * Must run before the first layout, because it sets rowCount, which relayout divides by and
     * addColorViews loops over. Type 1 gets 3 rows; any other value gets 2.
     */
    public void setType(int type) {
    	mType = type;
    	switch (mType) {
    	case 0:
    	default:
    		rowCount = 2;
    		break;
    	case 1:
    		rowCount = 3;
    		break;
    	}
    	setRowCount(rowCount);
    }
    
    /**
     * Null until addCustomView runs, which happens only for type 1 after layout.
     */
    public ColorSwatchLayout getCustomView() {
    	return customView;
    }
    
    /**
     * Removes the ring from every swatch; the preview is not a swatch and keeps its background.
     */
    public void clearForegrounds() {
    	for (int i = 0; i < getChildCount(); i++) {
    		View child = getChildAt(i);
    		if (child instanceof ColorSwatchLayout)
    			((ColorSwatchLayout) child).setForeground(null);
    	}
    }
}
