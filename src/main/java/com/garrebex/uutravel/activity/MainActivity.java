/*
 * Hybrid-page screen whose behaviour comes wholly from BaseHybridActivity.
 */
package com.garrebex.uutravel.activity;

import com.dravetix.common.BaseHybridActivity;

public class MainActivity extends BaseHybridActivity {

}
