/*
 * Holds, for each service class, one ServiceSign constant per method, built from the text
 * Class.method; callers pass these constants rather than writing the names themselves. Each nested
 * class is a plain holder, and its signs are created once, when that nested class is first used.
 * The text is the only link to the service, so a misspelt name still compiles.
 */
package site.obvoro.hr;

import cn.cerc.mis.client.ServiceSign;

/**
 * The services of this module's questionnaires and R&D achievements, each named by its class and
 * method.
 */
public class HRServiceConfig {

    /**
     * Five signs for subjects: search, append, download, modify and delete.
     */
    public static class SvrExamSubject {
        public static final ServiceSign search = new ServiceSign("SvrExamSubject.search");
        public static final ServiceSign append = new ServiceSign("SvrExamSubject.append");
        public static final ServiceSign download = new ServiceSign("SvrExamSubject.download");
        public static final ServiceSign modify = new ServiceSign("SvrExamSubject.modify");
        public static final ServiceSign delete = new ServiceSign("SvrExamSubject.delete");
    }

    /**
     * Topics carry the same five methods as subjects, under their own class name.
     */
    public static class SvrExamTopic {
        public static final ServiceSign search = new ServiceSign("SvrExamTopic.search");
        public static final ServiceSign append = new ServiceSign("SvrExamTopic.append");
        public static final ServiceSign download = new ServiceSign("SvrExamTopic.download");
        public static final ServiceSign modify = new ServiceSign("SvrExamTopic.modify");
        public static final ServiceSign delete = new ServiceSign("SvrExamTopic.delete");
    }

    /**
     * The paper head has no delete sign; buildQrCode takes its place as the fifth.
     */
    public static class SvrExamPaperHead {
        public static final ServiceSign search = new ServiceSign("SvrExamPaperHead.search");
        public static final ServiceSign append = new ServiceSign("SvrExamPaperHead.append");
        public static final ServiceSign download = new ServiceSign("SvrExamPaperHead.download");
        public static final ServiceSign modify = new ServiceSign("SvrExamPaperHead.modify");
        public static final ServiceSign buildQrCode = new ServiceSign("SvrExamPaperHead.buildQrCode");
    }

    /**
     * The paper body has two search signs, search and searchBody, besides download, append, modify
     * and delete.
     */
    public static class SvrExamPaperBody {
        public static final ServiceSign search = new ServiceSign("SvrExamPaperBody.search");
        public static final ServiceSign searchBody = new ServiceSign("SvrExamPaperBody.searchBody");
        public static final ServiceSign download = new ServiceSign("SvrExamPaperBody.download");
        public static final ServiceSign append = new ServiceSign("SvrExamPaperBody.append");
        public static final ServiceSign modify = new ServiceSign("SvrExamPaperBody.modify");
        public static final ServiceSign delete = new ServiceSign("SvrExamPaperBody.delete");
    }

    /**
     * Only two signs for review: loadAnswer and modifyScore.
     */
    public static class SvrExamPaperReview {
        public static final ServiceSign loadAnswer = new ServiceSign("SvrExamPaperReview.loadAnswer");
        public static final ServiceSign modifyScore = new ServiceSign("SvrExamPaperReview.modifyScore");
    }

    /**
     * Eight signs; its modifyScore names a different service method from the review's, since the
     * class part of the text differs.
     */
    public static class SvrExamUserAnswer {
        public static final ServiceSign search = new ServiceSign("SvrExamUserAnswer.search");
        public static final ServiceSign searchUser = new ServiceSign("SvrExamUserAnswer.searchUser");
        public static final ServiceSign download = new ServiceSign("SvrExamUserAnswer.download");
        /**
         * downloadPaper is a sign of its own, distinct from download.
         */
        public static final ServiceSign downloadPaper = new ServiceSign("SvrExamUserAnswer.downloadPaper");
        public static final ServiceSign append = new ServiceSign("SvrExamUserAnswer.append");
        public static final ServiceSign modify = new ServiceSign("SvrExamUserAnswer.modify");
        public static final ServiceSign modifyScore = new ServiceSign("SvrExamUserAnswer.modifyScore");
        public static final ServiceSign delete = new ServiceSign("SvrExamUserAnswer.delete");
    }

    /**
     * The staff achievements carry the five usual methods plus updateInfluence.
     */
    public static class SvrStaffAchievements {
        public static final ServiceSign search = new ServiceSign("SvrStaffAchievements.search");
        public static final ServiceSign download = new ServiceSign("SvrStaffAchievements.download");
        public static final ServiceSign append = new ServiceSign("SvrStaffAchievements.append");
        public static final ServiceSign modify = new ServiceSign("SvrStaffAchievements.modify");
        public static final ServiceSign delete = new ServiceSign("SvrStaffAchievements.delete");
        /**
         * updateInfluence is the only sign here outside the search, download, append, modify and
         * delete set.
         */
        public static final ServiceSign updateInfluence = new ServiceSign("SvrStaffAchievements.updateInfluence");
    }
}
