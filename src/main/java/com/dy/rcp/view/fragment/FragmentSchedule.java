package com.dy.rcp.view.fragment;

/**
 * The teacher's timetable tab, still being built.
 */
public class FragmentSchedule extends FragmentBuilding {
}
