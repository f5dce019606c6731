/*
 * Sends question requests to the server and reports results only through events posted from each
 * listener's parseData, never through return values or callbacks. Each public method builds an
 * AmayaRequest with an anonymous IAmayaListener, adds its form parameters and hands it to submit.
 * Every onResponse and onErrorResponse here is empty, so a failed request reaches no caller.
 * Listeners must watch for AmayaEvent.GetQuestion, AddQuestion or SetAnswer, and DeleteQuestion
 * posts nothing at all.
 */
package com.ixvilia.im.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.model.beans.Question;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class QuestionModel extends AmayaModel {
    /**
     * Eagerly created shared instance handed out by instance().
     */
    private static QuestionModel questionModel = new QuestionModel();

    public static QuestionModel instance() {
        return questionModel;
    }

    /**
     * Sets the correct answer for one question. SetAnswer is posted with CODE_SUCCESS as soon as
     * parseData runs, without reading the reply body, so the event does not reflect anything the
     * server said.
     */
    public void QuestionConfig(int questionId, String answer) {
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_QUESTION_CONFIG, new IAmayaListener() {

            @Override
            public void onResponse(Object o) {
                
            }

            @Override
            public void onErrorResponse(int errorCode, String errorString) {

            }

            @Override
            public Object parseData(String data) throws JSONException {
                post(new AmayaEvent.SetAnswer(AmayaRequest.CODE_SUCCESS));
                return null;
            }
        });
        amayaRequest.addParam("questionId", questionId);
        amayaRequest.addParam("correctAnswer", answer);
        submit(amayaRequest);
    }

    /**
     * Fetches the question list. This is the only request in the class built with the first flag
     * true, and it is the one that targets a URL_GET_ constant.
     */
    public void GetQuestion() {
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(true, true, true, AmayaUrls.URL_GET_QUESTION, new IAmayaListener() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onErrorResponse(int errorCode, String errorString) {

            }

            @Override
            public Object parseData(String data) throws JSONException {
                List<Question> qList;
                JSONObject jobj = JSON.parseObject(data);
                // The reply must be an object whose "questions" field holds an array of Question;
                // listeners read the list from the map under the same key "questions".
                qList = JSON.parseArray(jobj.getString("questions"), Question.class);
                HashMap map = new HashMap();
                map.put("questions", qList);
                post(new AmayaEvent.GetQuestion(map));
                return data;
            }
        });
        submit(amayaRequest);
    }

    /**
     * Creates a question, sending the answers as a single string under "answers".
     */
    public void PostQuestion( String question, String answer) {
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_QUESTION, new IAmayaListener() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onErrorResponse(int errorCode, String errorString) {

            }

            @Override
            public Object parseData(String data) throws JSONException {
                // The reply's "question" field is bound to a Question and posted under the key
                // "question1", the same key ModifyQuestion uses, so one AddQuestion handler serves
                // both.
                Question q = JSON.parseObject(JSON.parseObject(data).getString("question"), Question.class);
                HashMap map = new HashMap();
                map.put("question1", q);
                post(new AmayaEvent.AddQuestion(map));
                return data;
            }
        });
        amayaRequest.addParam("answers", answer);
        amayaRequest.addParam("question", question);
        submit(amayaRequest);
    }

    /**
     * Deletes a question by id. parseData returns null and posts no event, so callers get no sign
     * that the delete finished.
     */
    public void DeleteQuestion(int id) {
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_DELETE_QUESTION, new IAmayaListener() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onErrorResponse(int errorCode, String errorString) {

            }

            @Override
            public Object parseData(String data) throws JSONException {
                return null;
            }
        });
        amayaRequest.addParam("id", id);
        submit(amayaRequest);
    }

    /**
     * Changes a question's text and answers. Both id and answers must be non-null, because
     * id.longValue() and TextUtils.join run while the request is being built. For example, answers
     * ["a", "b"] are sent as "a#b".
     */
    public void ModifyQuestion(final Long id, String question, List<String> answers) {
        final AmayaRequest<String> request = new AmayaRequest<String>(false,
                true, true, AmayaUrls.URL_POST_MODIFY_QUESTION, new IAmayaListener() {
            @Override
            public void onResponse(Object object) {

            }

            @Override
            public void onErrorResponse(int errorCode, final String errorString) {
            }

            @Override
            public Object parseData(String data) throws JSONException {
                // Posted as for an added question, so its correct answer is set once the changed
                // answers are stored.
                Question q = new Question();
                // Only the id is filled in and the reply is never read, so listeners get a
                // Question whose other fields keep their defaults.
                q.setId(id.intValue());
                HashMap map = new HashMap();
                map.put("question1", q);
                post(new AmayaEvent.AddQuestion(map));
                return null;
            }
        });
        request.addParam("id", id.longValue());
        request.addParam("question", question);
        // The answers go up as PostQuestion sends them: one string, joined by "#".
        request.addParam("answers", TextUtils.join("#", answers));
        submit(request);
    }
}
