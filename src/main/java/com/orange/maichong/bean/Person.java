package com.orange.maichong.bean;

/**
 * The user who caused a Message; the app reads none of its properties.
 */
public class Person {

}
