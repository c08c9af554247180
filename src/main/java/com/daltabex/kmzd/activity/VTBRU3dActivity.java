package com.daltabex.kmzd.activity;

/**
 * The splash's target for an activated device: the main reading screen.
 */
public class VTBRU3dActivity extends BRMainU3dActivity2 {
}
