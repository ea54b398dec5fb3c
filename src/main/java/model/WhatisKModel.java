package model;

/**
 * Response of the Kiki challenge call: the same announcement view as the tips, with another type.
 */
public class WhatisKModel extends Tipsmodel {
}
