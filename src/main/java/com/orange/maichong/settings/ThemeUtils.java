package com.orange.maichong.settings;

import db.ThemeDao;

/**
 * The day/night theme of both generations: ThemeDao's one stored setting (getTheme, saveTheme).
 */
public class ThemeUtils extends ThemeDao {
}
