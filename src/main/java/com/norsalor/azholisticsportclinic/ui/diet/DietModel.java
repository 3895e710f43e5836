package com.norsalor.azholisticsportclinic.ui.diet;

/**
 * One diet row: the time (or a label) and the food text.
 */
public class DietModel {
    private String time;
    private String food;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFood() {
        return food;
    }

    public void setFood(String food) {
        this.food = food;
    }
}
