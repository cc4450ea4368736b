package com.orange.maichong.bean;

/**
 * Extra data sent with a recommended article; the app reads none of its properties.
 */
public class ArticleExtra {

}
