package com.orange.maichong.bean;

import java.io.Serializable;

/**
 * A team a contest entry can be made for; id 0 is "individual".
 */
public class Team implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
