package com.garrebex.uutravel.activity;

/**
 * The recommended page: the "detail" extra's place_link in the browser of
 * WebBroswerNormalActivity.
 */
public class WebBroswerRecommendActivity extends WebBroswerNormalActivity {

}
