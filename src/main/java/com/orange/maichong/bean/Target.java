package com.orange.maichong.bean;

/**
 * What a Message is about; the app reads none of its properties.
 */
public class Target {

}
