/*
 * An empty AppCompatActivity subclass that serves as a shared base type.
 */
package com.almenix.mightycall.gui;

import androidx.appcompat.app.AppCompatActivity;

public class BaseFragmentActivity extends AppCompatActivity {
}
