/*
 * Robolectric tests that insert an image into a label and drive the colour-mode row of the editor
 * menu. They then check two things: the image's colour mode, and whether a threshold row is
 * listed. Each test builds its own editor and label. The menu is fetched again before every row
 * lookup, so each lookup reflects the image's current mode.
 */
package editor.menu;

import static editor.menu.MenuTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewIds;
import com.syrovia.view.seekBar.SeekBarWithTextView;
import com.syrovia.editor.label.control.*;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.props.ColorModeProperty;
import app.editor.props.ThresholdProperty;

/** Image selected: the colour-mode row switches the image to black and white, and the menu then offers the threshold. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ImageMenuTest {

    @Test
    public void colorModeRowSetsBlackWhiteAndOffersThreshold() {
        DzActivity editor = editor();
        LabelControl label = label();
        ImageControl image = (ImageControl) insert(label, "Image");
        // The same shown row view is kept and tapped twice, so both modes are switched from one
        // rendered row.
        View colorMode = show(editor, row(menu(editor, label, 0), ColorModeProperty.class));
        tapSegment(colorMode, 0);
        assertEquals(ImageControl.ColorMode.Original, image.getColorMode());
        assertNull(row(menu(editor, label, 0), ThresholdProperty.class));
        tapSegment(colorMode, 1);
        assertEquals(ImageControl.ColorMode.BlackWhite, image.getColorMode());
        assertNotNull(row(menu(editor, label, 0), ThresholdProperty.class));
    }

    @Test
    public void thresholdRowShowsValueAbove100() {
        DzActivity editor = editor();
        LabelControl label = label();
        ImageControl image = (ImageControl) insert(label, "Image");
        // Segment 1 selects black and white, which is the mode in which the first test finds a
        // threshold row in the menu.
        tapSegment(show(editor, row(menu(editor, label, 0), ColorModeProperty.class)), 1);
        View threshold = show(editor, row(menu(editor, label, 0), ThresholdProperty.class));
        SeekBarWithTextView bar = threshold.findViewById(ViewIds.listitem_seekbar);
        // The seek bar must show the image's own threshold.
        assertEquals(image.getThreshold(), bar.getCurrentValue());
        // A progress of 128 (above 100) means the bar's range must reach past 100.
        assertEquals(128, bar.getSeekBar().getProgress());
    }
}
