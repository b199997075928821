package com.dy.rcp.view.fragment;

/**
 * A tab of the course community that is still being built.
 */
public class FragmentCDyMessage extends FragmentBuilding {
}
