/*
 * An activity whose onCreate only runs the base Activity setup and shows no layout.
 */
package com.elravia.protect;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
