/*
 * Declares an empty activity that adds nothing to AppCompatActivity.
 */
package com.braretor.store.activity;

import androidx.appcompat.app.AppCompatActivity;

public class OrderStatementAV extends AppCompatActivity {

}
