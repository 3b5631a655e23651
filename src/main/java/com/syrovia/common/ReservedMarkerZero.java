package com.syrovia.common;

/** Empty marker class. */
public abstract class ReservedMarkerZero
{}
