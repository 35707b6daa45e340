package com.tapsdk.tapad.stub.activity;

/**
 * The rewarded-video screen for landscape ads; only its orientation in the manifest differs.
 */
public class Stub_Standard_Landscape_Activity extends Stub_Standard_Portrait_Activity {
}
