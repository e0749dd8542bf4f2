/*
 * Runs the quiz-related server calls: starting, fetching, submitting and finishing attempts, the
 * three analysis views, and the batch, quiz and attempt lists. Each public method builds a request
 * with the token from utils and usually a one-entry map from body, then hands it to call. call
 * subscribes on an io thread, observes on the main thread, adds the subscription to
 * compositeDisposable and passes the result to a consumer, mostly a LiveData setter. Failures go
 * to one of three error LiveData, chosen per method. The analysis requests send the current
 * attempt id from utils, and disposeElements cancels everything still in flight.
 */
package com.talnenia.connect.ui.parent.instructions.quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnenia.connect.data.model.analysis.QuestionS;
import com.talnenia.connect.data.model.analysis.SubjectAnalysis;
import com.talnenia.connect.data.model.analysis.SubtopicAnalysis;
import com.talnenia.connect.data.model.quiz.Attempt;
import com.talnenia.connect.data.model.quiz.Quiz;
import com.talnenia.connect.data.model.user.Batche;
import com.talnenia.connect.data.model.user.SuccessResponse;
import com.talnenia.connect.data.remote.ApiInterface;
import com.talnenia.connect.utils.Constants;
import com.talnenia.connect.utils.FirebaseHelper;
import com.talnenia.connect.utils.Utils;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Written in Java: Kotlin reads some members both as properties and as getters.
 */
public class QuizFetchViewModel extends ViewModel {

    private final ApiInterface apiInterface;
    private final Utils utils;
    /**
     * This collects every subscription made by call, so disposeElements can cancel them together.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final MutableLiveData<String> attemptIdData = new MutableLiveData<>();
    private final MutableLiveData<String> attemptIdErrorData = new MutableLiveData<>();
    private final MutableLiveData<Quiz> quizData = new MutableLiveData<>();
    /**
     * In the shown code this is only ever set to false, when the quiz request ends either way.
     */
    private final MutableLiveData<Boolean> quizLoaderData = new MutableLiveData<>();
    /**
     * This is the shared error sink for fetchQuizById, sendResponseToServer, finishAttempt,
     * fetchQuizzes, fetchBatches and fetchAttempts. An observer of quizError sees a failure from
     * any of the six.
     */
    private final MutableLiveData<String> quizErrorData = new MutableLiveData<>();
    private final MutableLiveData<SuccessResponse> submittedData = new MutableLiveData<>();
    private final MutableLiveData<List<SubjectAnalysis>> subjectData = new MutableLiveData<>();
    private final MutableLiveData<List<SubtopicAnalysis>> subtopicData = new MutableLiveData<>();
    private final MutableLiveData<List<QuestionS>> detailedData = new MutableLiveData<>();
    /**
     * This is the error sink for the subject, subtopic and detailed analysis requests.
     */
    private final MutableLiveData<String> analysisErrorData = new MutableLiveData<>();
    private final MutableLiveData<List<Quiz>> quizzes = new MutableLiveData<>();
    private final MutableLiveData<List<Batche>> batches = new MutableLiveData<>();
    private final MutableLiveData<List<Attempt>> attempts = new MutableLiveData<>();

    public QuizFetchViewModel(ApiInterface apiInterface, Utils utils) {
        this.apiInterface = apiInterface;
        this.utils = utils;
    }

    public LiveData<String> attemptId() {
        return attemptIdData;
    }

    public LiveData<String> attemptIdError() {
        return attemptIdErrorData;
    }

    public LiveData<Quiz> quizResult() {
        return quizData;
    }

    public LiveData<Boolean> quizLoader() {
        return quizLoaderData;
    }

    public LiveData<String> quizError() {
        return quizErrorData;
    }

    public LiveData<SuccessResponse> submittedResponse() {
        return submittedData;
    }

    public LiveData<List<SubjectAnalysis>> subjectAnalysis() {
        return subjectData;
    }

    public LiveData<List<SubtopicAnalysis>> getSubtopicAnalysisData() {
        return subtopicData;
    }

    public LiveData<List<QuestionS>> getDetailedData() {
        return detailedData;
    }

    public LiveData<String> subjectAnalysisError() {
        return analysisErrorData;
    }

    public LiveData<List<Quiz>> quizzesData() {
        return quizzes;
    }

    public LiveData<List<Batche>> batchesData() {
        return batches;
    }

    public LiveData<List<Attempt>> attemptsData() {
        return attempts;
    }

    /**
     * Starts a new attempt of the quiz.
     */
    public void getAttemptId(String quizId) {
        // map turns the returned Attempt into its id, so attemptIdData receives only the id
        // string.
        call(apiInterface.startAttempt(utils.getToken(), body("quizId", quizId)).map(Attempt::getId),
                attemptIdData::setValue, attemptIdErrorData);
    }

    public void fetchQuizById(String quizId) {
        // doFinally sits before the schedulers that call adds, so it can run on the io thread.
        // That is why it uses postValue, since setValue off the main thread throws.
        call(apiInterface.getQuizById(utils.getToken(), body("quizId", quizId))
                .doFinally(() -> quizLoaderData.postValue(false)), quizData::setValue, quizErrorData);
    }

    public void sendResponseToServer(HashMap<String, Object> map) {
        call(apiInterface.sendResponse(utils.getToken(), map), submittedData::setValue, quizErrorData);
    }

    /**
     * Posts the finished attempt's id to attemptId, which QuizActivity waits for.
     */
    public void finishAttempt(Utils utils) {
        // The parameter shadows the field, so the token and attempt id here come from the
        // passed-in Utils. On success, the end is recorded on Firebase first, then the id goes to
        // the same LiveData that getAttemptId fills.
        call(apiInterface.finishAttempt(utils.getToken(), body("attemptId", utils.getCurrentAttemptId())), response -> {
            FirebaseHelper.INSTANCE.setUserExamEndOnFirebase(utils);
            attemptIdData.setValue(utils.getCurrentAttemptId());
        }, quizErrorData);
    }

    public void getSubjectAnalysis() {
        // The body is {"attemptId": current attempt id}, and the two analysis methods below send
        // the same.
        call(apiInterface.getSubjectAnalysis(utils.getToken(), currentAttempt()), subjectData::setValue, analysisErrorData);
    }

    /**
     * Fetches the subtopic analysis and returns the data that it arrives in.
     */
    public LiveData<List<SubtopicAnalysis>> getSubtopicAnalysis() {
        // This returns the same LiveData as getSubtopicAnalysisData, and its value arrives later,
        // when the request succeeds.
        call(apiInterface.getSubtopicAnalysis(utils.getToken(), currentAttempt()), subtopicData::setValue, analysisErrorData);
        return subtopicData;
    }

    public void getDetailedAnalysis() {
        call(apiInterface.getDetailedAnalysis(utils.getToken(), currentAttempt()), detailedData::setValue, analysisErrorData);
    }

    public void fetchQuizzes(String batchId) {
        call(apiInterface.getQuizzes(utils.getToken(), body("batchId", batchId)), quizzes::setValue, quizErrorData);
    }

    public void fetchBatches() {
        call(apiInterface.getUserBatches(utils.getToken()), batches::setValue, quizErrorData);
    }

    public void fetchAttempts(String quizId) {
        call(apiInterface.getAttempts(utils.getToken(), body("quizId", quizId)), attempts::setValue, quizErrorData);
    }

    public void disposeElements() {
        // clear, unlike dispose, leaves the container usable, so requests started after this still
        // get added and run.
        compositeDisposable.clear();
    }

    private HashMap<String, String> currentAttempt() {
        // This reads the id at call time, so each analysis request uses whichever attempt is
        // current then.
        return body("attemptId", utils.getCurrentAttemptId());
    }

    private static HashMap<String, String> body(String key, String value) {
        // Each call builds a new single-entry map; body("quizId", "q1") gives {quizId=q1}.
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private <T> void call(Single<T> single, Consumer<T> onSuccess, MutableLiveData<String> error) {
        // observeOn comes before subscribe, so both the success consumer and the error handler's
        // setValue run on the main thread.
        compositeDisposable.add(single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, e -> error.setValue(Constants.Companion.getErrorMessage(e))));
    }
}
