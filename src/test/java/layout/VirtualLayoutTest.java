/*
 * Unit-tests VirtualLayout on its own with the constraint core classes, without Robolectric. It
 * shows that a child is measured only once the layout's parent container has a measurer. The fake
 * measurer multiplies the width by 3, adds 1 to the height and reports baseline 7, so every
 * expected size can be traced by hand. It also checks that applyRtl maps start and end padding
 * onto left and right.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

import org.junit.Test;

public class VirtualLayoutTest {
    /**
     * The timeout turns a hang in measurement into a test failure.
     */
    @Test(timeout = 10000)
    public void measuresChildrenThroughParentMeasurer() {
        VirtualLayout layout = new VirtualLayout();
        // The child starts at 10 by 20, the sizes the measurer will be given.
        ConstraintWidget child = new ConstraintWidget(10, 20);
        layout.add(child);
        // With no parent the children cannot be measured, and false is returned.
        assertFalse(layout.measureChildren());

        ConstraintWidgetContainer container = new ConstraintWidgetContainer();
        container.add(layout);
        // A parent with no measurer yet leaves the widget unmeasured, and doesn't hang.
        layout.measureWidget(child, ConstraintWidget.DimensionBehaviour.FIXED, 50, ConstraintWidget.DimensionBehaviour.FIXED, 60);
        assertEquals(10, child.getWidth());
        container.setMeasurer(new BasicMeasure.Measurer() {
            @Override
            public void measure(ConstraintWidget widget, BasicMeasure.Measure measure) {
                measure.measuredWidth = measure.horizontalDimension * 3;
                measure.measuredHeight = measure.verticalDimension + 1;
                measure.measuredBaseline = 7;
            }

            @Override
            public void didMeasures() {
            }
        });
        // measureChildren passes the child's own size: width 10 times 3 gives 30, height 20 plus 1
        // gives 21, and the baseline is 7.
        assertTrue(layout.measureChildren());
        assertEquals(30, child.getWidth());
        assertEquals(21, child.getHeight());
        assertEquals(7, child.getBaselineDistance());
        // measureWidget passes the given fixed size instead, so width 50 times 3 gives 150.
        layout.measureWidget(child, ConstraintWidget.DimensionBehaviour.FIXED, 50, ConstraintWidget.DimensionBehaviour.FIXED, 60);
        assertEquals(150, child.getWidth());
        // Updating constraints marks each child as belonging to a virtual layout.
        layout.updateConstraints(container);
        assertTrue(child.isInVirtualLayout());
    }

    @Test
    public void applyRtlSwapsStartAndEnd() {
        VirtualLayout layout = new VirtualLayout();
        layout.setPaddingStart(8);
        layout.setPaddingEnd(2);
        // In right-to-left the start padding of 8 goes to the right and the end padding of 2 to
        // the left.
        layout.applyRtl(true);
        assertEquals(2, layout.getPaddingLeft());
        assertEquals(8, layout.getPaddingRight());
        // setPadding sets every side, so after applyRtl(false) left, top and bottom are all 5.
        layout.setPadding(5);
        layout.applyRtl(false);
        assertEquals(5, layout.getPaddingLeft());
        assertEquals(5, layout.getPaddingTop());
        assertEquals(5, layout.getPaddingBottom());
    }
}
