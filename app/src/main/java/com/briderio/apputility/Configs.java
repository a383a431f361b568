package com.briderio.apputility;

import android.content.Context;

import com.briderio.utility.BaseConfigs;

public class Configs extends BaseConfigs {
    /*
     * ctor just needs a reference to a context
     */
    public Configs(Context context) {
        super(context);
    }



    /**
     * Returns false when no ShowHidden value has been stored.
     */
    public boolean isShowHidden() { return configs.getBoolean("ShowHidden", false); }
}
