/*
 * Holds one question's text and its choices as bound through its get/set pairs; nothing checks the
 * values, so correctAnswer need not match any entry of answers.
 */
package com.ixvilia.im.model.beans;

/**
 * 缘分测试问题。
 */
public class Question {

    private int id;
    /** 1 = 官方问题 */
    private int type;
    private String question;
    /**
     * getAnswers and setAnswers pass the array reference itself, so changing an element outside
     * also changes this Question.
     */
    private String[] answers;
    private String correctAnswer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String[] getAnswers() {
        return answers;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

}
