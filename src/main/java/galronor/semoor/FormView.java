/*
 * Hosts a BascLayout built with Mod_Init.g_FormViewListener and loads the file named by
 * Mod_Init.g_FormViewFileName into it. It also publishes itself as Mod_Init.g_FormView. Both
 * globals are read in onCreate, so they must hold this screen's values before the activity starts.
 */
package galronor.semoor;

import android.os.Bundle;

import galronor.common.Mod_Init;

public class FormView extends BascActivity {
    public BascLayout LayoutMain = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mod_Init.g_FormView = this;

        LayoutMain = new BascLayout(this, Mod_Init.g_FormViewListener);
        setContentView(LayoutMain);

        LayoutMain.LoadXml(Mod_Init.g_FormViewFileName);
    }
}
