/*
 * A ViewPager with no added behaviour; the two constructors let it be built in code or inflated
 * from XML.
 */
package com.mivorio.dev888258.app1048834;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
