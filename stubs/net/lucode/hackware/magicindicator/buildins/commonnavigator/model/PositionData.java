// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): bounds of a title and of its text.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft, mTop, mRight, mBottom;
    public int mContentLeft, mContentTop, mContentRight, mContentBottom;

    public int horizontalCenter() { return mLeft + (mRight - mLeft) / 2; }
}
