package layout;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.HelperWidget;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

/**
 * Helper widget that measures the widgets it references and keeps padding around them.
 */
public class VirtualLayout extends HelperWidget {
    private boolean mMeasureRequested = false;
    protected BasicMeasure.Measure mMeasure = new BasicMeasure.Measure();
    private int mWidth = 0;
    private int mHeight = 0;
    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;
    private int mPaddingStart = 0;
    private int mPaddingEnd = 0;
    private int mResolvedPaddingLeft = 0;
    private int mResolvedPaddingRight = 0;

    // Measurer of the parent container, looked up on first use
    BasicMeasure.Measurer mMeasurer = null;

    /**
     * Resolve the start and end padding into left and right padding
     * @param isRtl true for right to left, false for left to right
     */
    public void applyRtl(boolean isRtl) {
        // Start and end padding override the resolved left and right only when one of them is
        // positive. With both at zero, the values from setPaddingLeft and setPaddingRight stay.
        // Example: start 8, end 0 and isRtl true give left 0 and right 8.
        int startPadding = mPaddingStart;

        if (startPadding > 0 || mPaddingEnd > 0) {
            if (isRtl) {
                mResolvedPaddingLeft = mPaddingEnd;
                mResolvedPaddingRight = startPadding;
            } else {
                mResolvedPaddingLeft = startPadding;
                mResolvedPaddingRight = mPaddingEnd;
            }
        }
    }

    // Notify every referenced widget
    public void updateChildren() {
        // Only the first mWidgetsCount slots of mWidgets are visited, and empty slots are skipped.
        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget widget = mWidgets[i];
            if (widget != null) {
                widget.setInVirtualLayout(true);
            }
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public int getPaddingLeft() {
        return mResolvedPaddingLeft;
    }

    public int getPaddingRight() {
        return mResolvedPaddingRight;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public void setBounds(int left, int top, int width, int height) {

    }

    /**
     * Measure the layout passing the measure spec to the children
     */
    protected void measureWidget(ConstraintWidget widget, ConstraintWidget.DimensionBehaviour horizontalBehavior,
                                 int horizontal, ConstraintWidget.DimensionBehaviour verticalBehavior, int vertical) {
        // The measurer is fetched from the parent once it has one, and then cached; without one no
        // widget is measured.
        if (mMeasurer == null && getParent() != null) {
            mMeasurer = ((ConstraintWidgetContainer) getParent()).getMeasurer();
        }
        if (mMeasurer == null) {
            return;
        }

        // The one shared Measure object is refilled on every call, so its results must be copied
        // out before the next measurement.
        BasicMeasure.Measure measure = mMeasure;
        measure.horizontalBehavior = horizontalBehavior;
        measure.verticalBehavior = verticalBehavior;
        measure.horizontalDimension = horizontal;
        measure.verticalDimension = vertical;
        mMeasurer.measure(widget, measure);
        widget.setWidth(measure.measuredWidth);
        widget.setHeight(measure.measuredHeight);
        widget.setHasBaseline(measure.measuredHasBaseline);
        widget.setBaselineDistance(measure.measuredBaseline);
    }

    /**
     * Measure children
     * @return true if can measure children, false otherwise
     */
    protected boolean measureChildren() {
        // We need a measurer
        BasicMeasure.Measurer measurer = null;
        // Without a parent container there is no measurer, and no child is measured.
        if (mParent != null) {
            measurer = ((ConstraintWidgetContainer) mParent).getMeasurer();
        }
        if (measurer == null) {
            return false;
        }
        // for each child except guidelines, give the right dimension and measure
        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget widget = mWidgets[i];
            if (widget == null) {
                continue;
            }
            if (widget instanceof Guideline) { // cant measure guidelines
                continue;
            }

            ConstraintWidget.DimensionBehaviour horizontalBehavior = widget.getDimensionBehaviour(HORIZONTAL);
            ConstraintWidget.DimensionBehaviour verticalBehavior = widget.getDimensionBehaviour(VERTICAL);

            // Children with both dimensions MATCH_CONSTRAINT and neither default MATCH_CONSTRAINT_WRAP
            // are left unmeasured here.
            if (horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultWidth != MATCH_CONSTRAINT_WRAP
                    && verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultHeight != MATCH_CONSTRAINT_WRAP) {
                continue;
            }
            // match constraint dimensions are measured as wrap content
            if (horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                horizontalBehavior = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
            }
            if (verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                verticalBehavior = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
            }

            //Measure the control
            BasicMeasure.Measure measure = mMeasure;
            measure.horizontalBehavior = horizontalBehavior;
            measure.verticalBehavior = verticalBehavior;
            measure.horizontalDimension = widget.getWidth();
            measure.verticalDimension = widget.getHeight();
            measurer.measure(widget, measure);
            // Unlike measureWidget, measure.measuredHasBaseline is not applied here.
            widget.setWidth(measure.measuredWidth);
            widget.setHeight(measure.measuredHeight);
            widget.setBaselineDistance(measure.measuredBaseline);
        }
        return true;
    }

    public boolean isMeasureRequested() {
        return mMeasureRequested;
    }

    public void setMeasureRequested(boolean measureRequested) {
        mMeasureRequested = measureRequested;
    }

    /**
     * Set the measured size
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Set the padding at left, top, right, bottom, start and end to padding
     * @param padding the value to apply
     */
    public void setPadding(int padding) {
        // The resolved left and right padding are not touched here. getPaddingLeft and
        // getPaddingRight keep their old values until applyRtl runs with a positive start or end.
        mPaddingLeft = padding;
        mPaddingTop = padding;
        mPaddingRight = padding;
        mPaddingBottom = padding;
        mPaddingStart = padding;
        mPaddingEnd = padding;
    }

    /**
     * Set the bottom padding
     * @param bottom
     */
    public void setPaddingBottom(int bottom) {
        mPaddingBottom = bottom;
    }

    /**
     * Set the end padding
     * @param end
     */
    public void setPaddingEnd(int end) {
        mPaddingEnd = end;
    }

    /**
     * Update the values for our children with the new widget info
     */
    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {
        updateChildren();
    }

    /**
     * Set the left padding
     * @param padding
     */
    public void setPaddingLeft(int padding) {
        // This also overwrites the resolved left padding, replacing any earlier applyRtl result.
        mPaddingLeft = padding;
        mResolvedPaddingLeft = padding;
    }

    /**
     * Set the right padding
     * @param padding
     */
    public void setPaddingRight(int padding) {
        mPaddingRight = padding;
        mResolvedPaddingRight = padding;
    }

    /**
     * Set the start padding, also used for the resolved left and right padding
     * @param padding
     */
    public void setPaddingStart(int padding) {
        // Both resolved sides get the start value, and applyRtl later moves start and end to their
        // sides.
        mPaddingStart = padding;
        mResolvedPaddingLeft = padding;
        mResolvedPaddingRight = padding;
    }

    /**
     * Set the top padding
     * @param top
     */
    public void setPaddingTop(int top) {
        mPaddingTop = top;
    }
}
