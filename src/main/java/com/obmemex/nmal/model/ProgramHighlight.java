/*
 * Keeps one process-wide set of genres, programs and episodes parsed from two JSON responses, and
 * answers episode lookups over it. parseRootCategory_nowFreeTV fills rootGenreObjectList from
 * data.data.genre, keyed by genre id in response order. Genres must be loaded before
 * parseProgramHighlight has anything to fill. That method reads data.data.programs once per loaded
 * genre, sets the date format that parseEpisode reads, and stores in each genre only the programs
 * whose genreId matches it. The three episode lookups flatten genre, program and episode lists
 * into the shared episodeList field, and each of them clears that field first.
 */
package com.obmemex.nmal.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor leaves initInstance and getInstance as the only ways to get an object,
 * and both create the single instance on first use.
 */
public class ProgramHighlight {

    /**
     * The one shared instance, null until initInstance or getInstance is first called.
     */
    private static ProgramHighlight instance;
    /**
     * parseProgramHighlight sets this to a day/month/four-digit-year pattern before any episode is
     * parsed, and parseEpisode reads it. It stays null until parseProgramHighlight has run with at
     * least one genre loaded.
     */
    private SimpleDateFormat fromJson;
    /**
     * Genres keyed by id. The LinkedHashMap keeps the order of the genre array, which
     * getRootCategoryList and every loop over genres follow. A repeated id replaces the earlier
     * genre but keeps the first one's position.
     */
    private LinkedHashMap<String, GenreObject_OnlyOne> rootGenreObjectList = new LinkedHashMap<>();
    /**
     * Scratch list that getAllEpisodeList and getEpisodeByEpisodeId clear and refill on each call;
     * getEpisodeListBySeriesID only clears it.
     */
    private List<EpisodeObject> episodeList = new ArrayList<>();
    /**
     * True only after a genre response has parsed without a JSONException; clearRootCategoryList
     * sets it back to false.
     */
    private boolean isRootCategoryListComplete = false;

    /**
     * Does nothing but log, so a new instance starts with an empty genre map, an empty episode
     * list and the flag false.
     */
    private ProgramHighlight() {
        Log.d("initInstance", "initInstance()");
    }

    /**
     * Creates the instance exactly as getInstance does but returns nothing; a second call finds
     * the field set and does nothing.
     */
    public static void initInstance() {
        if (instance == null) {
            instance = new ProgramHighlight();
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so all
     * callers share its genres and episode list.
     */
    public static ProgramHighlight getInstance() {
        if (instance == null) {
            instance = new ProgramHighlight();
        }
        return instance;
    }

    /**
     * Copies the genres into a new list in map order. Adding to or removing from that list leaves
     * the map unchanged, but the elements are the same genre objects the map holds, so changes
     * made to a genre show in later lookups.
     */
    public List<GenreObject_OnlyOne> getRootCategoryList() {
        List<GenreObject_OnlyOne> rootGenreObjectList_arrayList = new ArrayList<>(rootGenreObjectList.size());

        for (GenreObject_OnlyOne genreObject_onlyOne : rootGenreObjectList.values()) {
            rootGenreObjectList_arrayList.add(genreObject_onlyOne);
        }

        return rootGenreObjectList_arrayList;
    }

    /**
     * A direct map lookup by genre id; it returns null when no parsed genre has that id.
     */
    public GenreObject_OnlyOne getCategoryById(String categoryId) {
        return rootGenreObjectList.get(categoryId);
    }

    /**
     * Returns true before the first successful genre parse and after clearRootCategoryList. It
     * also returns true when the parsed genre array was empty, because the flag alone is true in
     * that case.
     */
    public boolean isRootCategoryListEmptyOrIncomplete() {
        return !isRootCategoryListComplete || rootGenreObjectList.size() == 0;
    }

    /**
     * Drops every genre, together with the programs and episodes stored in them. Until the next
     * successful parse, isRootCategoryListEmptyOrIncomplete reports true.
     */
    public void clearRootCategoryList() {
        rootGenreObjectList.clear();
        isRootCategoryListComplete = false;
    }

    /**
     * Builds one genre from an element of the genre array and stores it under its id. Both "id"
     * and "name" are required, and a missing one throws JSONException, which the caller turns into
     * false. For ids "a", "b", "a" the map ends with two genres: "a" first, holding the name from
     * the third element, then "b".
     */
    private GenreObject_OnlyOne addNewRootCategory_nowFreeTV(JSONObject jsonObject) throws JSONException {
        GenreObject_OnlyOne genreObject = new GenreObject_OnlyOne();
        genreObject.setId(jsonObject.getString("id"));
        genreObject.setName(jsonObject.getString("name"));
        rootGenreObjectList.put(genreObject.getId(), genreObject);

        return genreObject;
    }

    /**
     * Parse the free TV category Json from api response for ProgramHighlight structure
     * @param responseBody api response body
     * @return parse result
     */
    public boolean parseRootCategory_nowFreeTV(String responseBody) {
        // Removes the genres from any earlier parse, and the programs they held, so the map
        // reflects only this response.
        if (rootGenreObjectList != null) {
            rootGenreObjectList.clear();
        } else {
            rootGenreObjectList = new LinkedHashMap<>();
        }

        try {
            // If the body is not a JSON object, or has no data.data.genre array, this or the next
            // line throws. The method then returns false with the map left empty.
            JSONObject jsonRoot = new JSONObject(responseBody);
            JSONArray array = jsonRoot.getJSONObject("data").getJSONObject("data").getJSONArray("genre");
            // Genres are added one at a time. If element i fails, the genres before it stay in the
            // map while the method returns false.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                addNewRootCategory_nowFreeTV(jsonObject);
            }

            // Reached only when every element parsed, and also when the genre array is empty.
            isRootCategoryListComplete = true;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parse programs from programHighlight api to ProgramHighlight structure
     * @param responseBody api response body
     * @return parse result
     */
    public boolean parseProgramHighlight(String responseBody) {

        // Each genre is filled from the "programs" array with the programs whose genreId is the
        // genre's id. With no genres loaded the loop never runs and the method returns true
        // without reading the response.
        for (String key : rootGenreObjectList.keySet()) {
            // The whole body is parsed again for each genre, so each genre gets its own
            // ProgramObject and EpisodeObject instances. With 3 genres and 10 programs, 30 program
            // objects are built, and only those whose genreId matches the current genre are kept.
            try {
                JSONObject jsonRoot = new JSONObject(responseBody);
                // A body without data.data.programs throws while handling the first genre, so the
                // method returns false before any genre is filled.
                JSONArray jsonArrayPrograms = jsonRoot.getJSONObject("data").getJSONObject("data").getJSONArray("programs");

                GenreObject_OnlyOne genreObject = rootGenreObjectList.get(key);

                // Must be set before parseEpisode runs in the loop below, because parseEpisode
                // reads this field. It is built anew for each genre.
                fromJson = new SimpleDateFormat("dd/MM/yyyy");

                // A JSONException from any program or episode ends the whole method with false.
                // Genres handled earlier in the outer loop keep the programs they received, and
                // the current genre keeps the matching programs that came before the failing one.
                for (int i = 0; i < jsonArrayPrograms.length(); i++) {
                    JSONObject jsonProgram = jsonArrayPrograms.getJSONObject(i);

                    ProgramObject programObject = new ProgramObject();
                    // Each key read with getString or getInt must be present, or JSONException
                    // ends the parse.
                    programObject.setActors(jsonProgram.getString("actors"));
                    // Flags are true only for the exact string "1"; any other text gives false.
                    programObject.setAssetStatus(jsonProgram.getString("assetStatus").equals("1"));
                    // channelId, duration and enableNextEpisode are read with getInt, so a value
                    // that cannot be taken as a number throws JSONException.
                    programObject.setChannelId(jsonProgram.getInt("channelId"));
                    programObject.setChannelName(jsonProgram.getString("channelName"));
                    programObject.setClassification(jsonProgram.getString("classification"));
                    programObject.setDescription(jsonProgram.getString("description"));
                    programObject.setDirectors(jsonProgram.getString("directors"));
                    programObject.setDisclaimer(jsonProgram.getString("disclaimer"));
                    programObject.setDuration(jsonProgram.getInt("duration"));
                    programObject.setEnableNextEpisode(jsonProgram.getInt("enableNextEpisode"));
                    programObject.setGenreId(jsonProgram.getString("genreId"));
                    programObject.setGenreName(jsonProgram.getString("genreName"));
                    programObject.setAdultContent(jsonProgram.getString("isAdultContent").equals("1"));
                    programObject.setDummy(jsonProgram.getString("isDummy").equals("1"));
                    programObject.setEpisode(jsonProgram.getString("isEpisode").equals("1"));
                    programObject.setHD(jsonProgram.getString("isHD").equals("1"));
                    programObject.setLock(jsonProgram.getString("isLock").equals("1"));
                    programObject.setRestricted(jsonProgram.getString("isRestricted").equals("1"));
                    programObject.setSD(jsonProgram.getString("isSD").equals("1"));
                    programObject.setSuperHD(jsonProgram.getString("isSuperHD").equals("1"));
                    programObject.setLanguages(jsonProgram.getString("languages"));
                    programObject.setLibId(jsonProgram.getString("libId"));
                    programObject.setOffAirDate(jsonProgram.getString("offAirDate"));
                    programObject.setOrderSeq(jsonProgram.getString("orderSeq"));
                    programObject.setPaymentType(jsonProgram.getString("paymentType"));
                    programObject.setScheduleId(jsonProgram.getString("scheduleId"));
                    programObject.setSeriesId(jsonProgram.getString("seriesId"));
                    programObject.setSeriesTitle(jsonProgram.getString("seriesTitle"));
                    programObject.setSubscriptionCheck(jsonProgram.getString("subscriptionCheck").equals("1"));
                    programObject.setSynopsis(jsonProgram.getString("synopsis"));
                    programObject.setWebImg1Path(jsonProgram.getString("webImg1Path"));
                    programObject.setWebImg2Path(jsonProgram.getString("webImg2Path"));

                    //episodes
                    JSONArray jsonArrayEpisodes = jsonProgram.getJSONArray("episodes");
                    // Episodes are kept in array order, and each one is given this program's
                    // seriesId and seriesTitle.
                    for (int j = 0; j < jsonArrayEpisodes.length(); j++) {
                        JSONObject jsonObjectEpisode = jsonArrayEpisodes.getJSONObject(j);
                        EpisodeObject episodeObject = parseEpisode(jsonObjectEpisode, programObject.getSeriesId(), programObject.getSeriesTitle());
                        programObject.addEpisode(episodeObject);
                    }

                    // A program whose genreId matches no loaded genre is built but never stored.
                    // Stored programs are keyed by seriesId, so of two programs with the same
                    // seriesId in one genre, only the later is kept. Genres are not emptied first,
                    // so a second call replaces programs with matching seriesIds and keeps the
                    // rest.
                    if (key.equals(programObject.getGenreId())) {
                        genreObject.addProgram(programObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Get the episode list by id from ProgramHighlight structure
     * @param seriesId series id
     * @return episode list
     */
    public List<EpisodeObject> getEpisodeListBySeriesID(String seriesId) {
        // episodeList is one shared field; getAllEpisodeList hands out a copy of it, so clearing it
        // here leaves a list returned earlier untouched.
        episodeList.clear();
        for (String key : rootGenreObjectList.keySet()) {
            // Program maps are keyed by seriesId, so each genre needs only one map lookup.
            ProgramObject programObject = rootGenreObjectList.get(key).getProgramObjectList().get(seriesId);
            if (programObject != null) {
                // Returns the program's own list, not episodeList. The first genre in insertion
                // order that holds the seriesId wins. The result is empty if the program has no
                // episode, and null when no genre holds the seriesId.
                return programObject.getEpisodeObject();
            }
        }
        return null;
    }

    /**
     * Get all episode list from ProgramHighlight structure
     * @return all episode list
     */
    public List<EpisodeObject> getAllEpisodeList() {
        // Rebuilt from scratch, so this also discards whatever getEpisodeByEpisodeId left in the
        // shared list.
        episodeList.clear();
        // Episodes are gathered genre by genre, then program by program, in insertion order; the
        // sort below then reorders them by date.
        for (String key : rootGenreObjectList.keySet()) {
            Map<String, ProgramObject> programObjectList = rootGenreObjectList.get(key).getProgramObjectList();
            for (String programId : programObjectList.keySet()) {
                ProgramObject program = programObjectList.get(programId);
                episodeList.addAll(program.getEpisodeObject());
            }
        }
        // sortEpisodeList reorders the list it is given and returns that same object, so the field
        // still refers to the same list after this assignment.
        episodeList = sortEpisodeList(episodeList);
        // The caller receives a copy, so the next call to any of the three episode lookups, which
        // clear or rebuild the shared field, leaves it as it is.
        return new ArrayList<>(episodeList);
    }

    /**
     * Get the episode by id from ProgramHighlight structure
     * @param episodeId episode id
     * @return episode object
     */
    public EpisodeObject getEpisodeByEpisodeId(String episodeId) {
        // Refills the shared list with every stored episode, unsorted, before searching it.
        episodeList.clear();
        for (String key : rootGenreObjectList.keySet()) {
            Map<String, ProgramObject> programObjectList = rootGenreObjectList.get(key).getProgramObjectList();
            for (String programId : programObjectList.keySet()) {
                ProgramObject program = programObjectList.get(programId);
                episodeList.addAll(program.getEpisodeObject());
            }
        }
        // Linear scan in which the first match in genre, program and episode order wins. A null
        // episodeId never matches, because equals(null) is false.
        for (int i = 0; i < episodeList.size(); i++) {
            if (episodeList.get(i).getEpisodeId().equals(episodeId)) {
                return episodeList.get(i);
            }
        }
        // Reached when no stored episode has that id, which includes the case where no genre or
        // program is loaded.
        return null;
    }

    /**
     * Sort the episode list
     * @param oldEpisodeList old episode list
     * @return sorted episode list
     */
    private List<EpisodeObject> sortEpisodeList(List<EpisodeObject> oldEpisodeList) {
        // No copy is made: the list passed in is reordered and then returned.
        List<EpisodeObject> sortedEpisodeList = oldEpisodeList;
        //sort recent episodes on top
        for (int i = 1; i < sortedEpisodeList.size(); i++) {
            for (int j = 0; j < (sortedEpisodeList.size() - i); j++) {
                Date currentOnAirDate = sortedEpisodeList.get(j).getOnAirDate();
                Date compareOnAirDate = sortedEpisodeList.get(j + 1).getOnAirDate();
                // This is a bubble sort from newest to oldest on-air date. It swaps only when the
                // date is strictly earlier, so episodes with equal dates keep their relative
                // order. For example, dates 1 Jan, 3 Jan, 2 Jan end up as 3 Jan, 2 Jan, 1 Jan.
                // Episodes without an onAirDate go after those with one.
                if (compareOnAirDate != null && (currentOnAirDate == null || currentOnAirDate.compareTo(compareOnAirDate) < 0)) {
                    Collections.swap(sortedEpisodeList, j, (j + 1));
                }
            }
        }
        return sortedEpisodeList;
    }

    /**
     * Parse the episode json object into Episode Object
     * @param jsonObjectEpisode episode json object
     * @param seriesId series id
     * @param seriesTitle series title
     * @return episode object
     * @throws JSONException json exception
     */
    private EpisodeObject parseEpisode(JSONObject jsonObjectEpisode, String seriesId, String seriesTitle) throws JSONException {
        // Called only from parseProgramHighlight, after that method has set fromJson at the start
        // of its genre loop.
        EpisodeObject episodeObject = new EpisodeObject();

        try {
            // optString gives an empty string when onAirDate is missing. Parsing that throws
            // ParseException, which is caught here, so the episode keeps a null date instead of
            // failing the whole parse. SimpleDateFormat is lenient by default, so an out-of-range
            // day or month rolls over instead of failing.
            episodeObject.setOnAirDate(fromJson.parse(jsonObjectEpisode.optString("onAirDate")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The series id and title come from the enclosing program, not from the episode JSON.
        episodeObject.setSeriesId(seriesId);
        episodeObject.setSeriesTitle(seriesTitle);

        episodeObject.setAssetStatus(jsonObjectEpisode.getString("subscriptionCheck").equals("1"));
        episodeObject.setClassification(jsonObjectEpisode.getString("classification"));
        episodeObject.setCpId(jsonObjectEpisode.getString("cpId"));
        episodeObject.setDisclaimer(jsonObjectEpisode.getString("disclaimer"));
        episodeObject.setDisplayWhenAssetReady(jsonObjectEpisode.getString("displayWhenAssetReady").equals("1"));
        // duration is read as an int. enableNextEpisode, on the next line, is compared with "1"
        // and stored as a boolean, whereas ProgramObject keeps it as an int.
        episodeObject.setDuration(jsonObjectEpisode.getInt("duration"));
        episodeObject.setEnableNextEpisode(jsonObjectEpisode.getString("enableNextEpisode").equals("1"));
        episodeObject.setEpisodeId(jsonObjectEpisode.getString("episodeId"));
        episodeObject.setEpisodeName(jsonObjectEpisode.getString("episodeName"));
        // episodeTitle is optional: a missing key gives an empty string instead of an exception.
        episodeObject.setEpisodeTitle(jsonObjectEpisode.optString("episodeTitle"));
        episodeObject.setFlvAssetId(jsonObjectEpisode.getString("flvAssetId"));
        episodeObject.setFlvAssetStatus(jsonObjectEpisode.getString("flvAssetStatus"));

        episodeObject.setHasChapter(jsonObjectEpisode.getString("hasChapter").equals("1"));

        episodeObject.setHlsAssetId(jsonObjectEpisode.getString("hlsAssetId"));
        episodeObject.setHlsAssetStatus(jsonObjectEpisode.getString("hlsAssetStatus"));

        episodeObject.setAdultContent(jsonObjectEpisode.getString("isAdultContent").equals("1"));
        episodeObject.setDummy(jsonObjectEpisode.getString("isDummy").equals("1"));
        episodeObject.setEpisode(jsonObjectEpisode.getString("isEpisode").equals("1"));
        episodeObject.setHD(jsonObjectEpisode.getString("isHD").equals("1"));
        episodeObject.setLock(jsonObjectEpisode.getString("isLock").equals("1"));
        episodeObject.setRestricted(jsonObjectEpisode.getString("isRestricted").equals("1"));
        episodeObject.setRestrictedToApp(jsonObjectEpisode.getString("isRestrictedToApp").equals("1"));
        episodeObject.setSD(jsonObjectEpisode.getString("isSD").equals("1"));
        episodeObject.setSuperHD(jsonObjectEpisode.getString("isSuperHD").equals("1"));

        episodeObject.setLanguages(jsonObjectEpisode.getString("languages"));
        episodeObject.setLibId(jsonObjectEpisode.getString("libId"));
        episodeObject.setNpvrId(jsonObjectEpisode.getString("npvrId"));
        episodeObject.setOffAirDate(jsonObjectEpisode.getString("offAirDate"));
        episodeObject.setPaymentType(jsonObjectEpisode.getString("paymentType"));
        episodeObject.setScheduleId(jsonObjectEpisode.getString("scheduleId"));
        episodeObject.setSubscriptionCheck(jsonObjectEpisode.getString("subscriptionCheck").equals("1"));
        episodeObject.setWebActors(jsonObjectEpisode.getString("webActors"));
        episodeObject.setWebAssetId(jsonObjectEpisode.getString("webAssetId"));
        episodeObject.setWebAssetStatus(jsonObjectEpisode.getString("webAssetStatus").equals("1"));
        episodeObject.setWebDirectors(jsonObjectEpisode.getString("webDirectors"));
        episodeObject.setWebImg1Path(jsonObjectEpisode.getString("webImg1Path"));
        // The four image sizes are optional; optInt gives 0 when a key is missing or its value is
        // not numeric.
        episodeObject.setWebImg1PathWidth(jsonObjectEpisode.optInt("webImg1PathWidth"));
        episodeObject.setWebImg1PathHeight(jsonObjectEpisode.optInt("webImg1PathHeight"));
        episodeObject.setWebImg2Path(jsonObjectEpisode.getString("webImg2Path"));
        episodeObject.setWebImg2PathWidth(jsonObjectEpisode.optInt("webImg2PathWidth"));
        episodeObject.setWebImg2PathHeight(jsonObjectEpisode.optInt("webImg2PathHeight"));
        episodeObject.setWebSynopsis(jsonObjectEpisode.getString("webSynopsis"));

        return episodeObject;
    }

    /**
     * An inner, non-static class, so each genre belongs to a ProgramHighlight instance. Code
     * outside this class needs such an instance to create one.
     */
    public class GenreObject_OnlyOne {
        private String id;
        private String name;
        /**
         * This genre's programs, keyed by seriesId, in insertion order.
         */
        private Map<String, ProgramObject> programObjectList = new LinkedHashMap<>();

        public GenreObject_OnlyOne() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Empty until the first addProgram, or what setProgramObjectList gave.
         */
        public Map<String, ProgramObject> getProgramObjectList() {
            return programObjectList;
        }

        /**
         * Stores the caller's own map object, so later addProgram calls write into it. A null here
         * is replaced with a new map by the next addProgram.
         */
        public void setProgramObjectList(Map<String, ProgramObject> programObjectList) {
            this.programObjectList = programObjectList;
        }

        /**
         * The map, made anew if setProgramObjectList left it null, keeps programs in insertion
         * order, keyed by seriesId.
         */
        public synchronized void addProgram(ProgramObject programObject) {
            if (programObjectList == null) {
                programObjectList = new LinkedHashMap<>();
            }
            // A program whose seriesId is already present replaces the earlier one and takes over
            // its position.
            programObjectList.put(programObject.getSeriesId(), programObject);
        }
    }

    /**
     * Static, unlike the other two nested classes, so it can be created without a ProgramHighlight
     * instance. parseProgramHighlight fills every field from one element of the programs array.
     */
    public static class ProgramObject {

        private String actors;
        private boolean assetStatus;
        private int channelId;
        private String channelName;
        private String classification;
        private String description;
        private String directors;
        private String disclaimer;
        private int duration;
        /**
         * Kept as the int read from the response; EpisodeObject stores its own flag as a boolean.
         */
        private int enableNextEpisode;
        /**
         * Episodes in the order of the program's episodes array, appended by addEpisode.
         */
        private List<EpisodeObject> episodeObjectList = new ArrayList<>();
        /**
         * parseProgramHighlight compares this with each genre key to decide which genre keeps the
         * program.
         */
        private String genreId;
        private String genreName;
        private boolean isAdultContent;
        private boolean isDummy;
        private boolean isEpisode;
        private boolean isHD;
        private boolean isLock;
        private boolean isRestricted;
        private boolean isSD;
        private boolean isSuperHD;
        private String languages;
        private String libId;
        private String offAirDate;
        private String orderSeq;
        private String paymentType;
        private String scheduleId;
        /**
         * Key of this program in its genre's map, and the value that getEpisodeListBySeriesID
         * looks up.
         */
        private String seriesId;
        private String seriesTitle;
        private boolean subscriptionCheck;
        private String synopsis;
        private String webImg1Path;
        private String webImg2Path;

        public ProgramObject() {
        }

        public String getActors() {
            return actors;
        }

        public void setActors(String actors) {
            this.actors = actors;
        }

        public boolean isAssetStatus() {
            return assetStatus;
        }

        public void setAssetStatus(boolean assetStatus) {
            this.assetStatus = assetStatus;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getClassification() {
            return classification;
        }

        public void setClassification(String classification) {
            this.classification = classification;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDirectors() {
            return directors;
        }

        public void setDirectors(String directors) {
            this.directors = directors;
        }

        public String getDisclaimer() {
            return disclaimer;
        }

        public void setDisclaimer(String disclaimer) {
            this.disclaimer = disclaimer;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getEnableNextEpisode() {
            return enableNextEpisode;
        }

        public void setEnableNextEpisode(int enableNextEpisode) {
            this.enableNextEpisode = enableNextEpisode;
        }

        /**
         * Empty until the first addEpisode, or what setEpisodeObject gave.
         */
        public List<EpisodeObject> getEpisodeObject() {
            return episodeObjectList;
        }

        /**
         * Stores the caller's own list object, so addEpisode appends to it. A null here is
         * replaced with a new list by the next addEpisode.
         */
        public void setEpisodeObject(List<EpisodeObject> episodeObjectList) {
            this.episodeObjectList = episodeObjectList;
        }

        public String getGenreId() {
            return genreId;
        }

        public void setGenreId(String genreId) {
            this.genreId = genreId;
        }

        public String getGenreName() {
            return genreName;
        }

        public void setGenreName(String genreName) {
            this.genreName = genreName;
        }

        public boolean isAdultContent() {
            return isAdultContent;
        }

        public void setAdultContent(boolean adultContent) {
            isAdultContent = adultContent;
        }

        public boolean isDummy() {
            return isDummy;
        }

        public void setDummy(boolean dummy) {
            isDummy = dummy;
        }

        public boolean isEpisode() {
            return isEpisode;
        }

        public void setEpisode(boolean episode) {
            isEpisode = episode;
        }

        public boolean isHD() {
            return isHD;
        }

        public void setHD(boolean HD) {
            isHD = HD;
        }

        public boolean isLock() {
            return isLock;
        }

        public void setLock(boolean lock) {
            isLock = lock;
        }

        public boolean isRestricted() {
            return isRestricted;
        }

        public void setRestricted(boolean restricted) {
            isRestricted = restricted;
        }

        public boolean isSD() {
            return isSD;
        }

        public void setSD(boolean SD) {
            isSD = SD;
        }

        public boolean isSuperHD() {
            return isSuperHD;
        }

        public void setSuperHD(boolean superHD) {
            isSuperHD = superHD;
        }

        public String getLanguages() {
            return languages;
        }

        public void setLanguages(String languages) {
            this.languages = languages;
        }

        public String getLibId() {
            return libId;
        }

        public void setLibId(String libId) {
            this.libId = libId;
        }

        public String getOffAirDate() {
            return offAirDate;
        }

        public void setOffAirDate(String offAirDate) {
            this.offAirDate = offAirDate;
        }

        public String getOrderSeq() {
            return orderSeq;
        }

        public void setOrderSeq(String orderSeq) {
            this.orderSeq = orderSeq;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public String getSeriesTitle() {
            return seriesTitle;
        }

        public void setSeriesTitle(String seriesTitle) {
            this.seriesTitle = seriesTitle;
        }

        public boolean isSubscriptionCheck() {
            return subscriptionCheck;
        }

        public void setSubscriptionCheck(boolean subscriptionCheck) {
            this.subscriptionCheck = subscriptionCheck;
        }

        public String getSynopsis() {
            return synopsis;
        }

        public void setSynopsis(String synopsis) {
            this.synopsis = synopsis;
        }

        public String getWebImg1Path() {
            return webImg1Path;
        }

        public void setWebImg1Path(String webImg1Path) {
            this.webImg1Path = webImg1Path;
        }

        public String getWebImg2Path() {
            return webImg2Path;
        }

        public void setWebImg2Path(String webImg2Path) {
            this.webImg2Path = webImg2Path;
        }

        /**
         * Synchronized on this program. Appends in call order, and creates a new list first if
         * setEpisodeObject left the field null.
         */
        public synchronized void addEpisode(EpisodeObject episodeObject) {
            if (episodeObjectList == null) {
                episodeObjectList = new ArrayList<>();
            }
            episodeObjectList.add(episodeObject);
        }
    }

    /**
     * An inner, non-static class: parseEpisode creates it from within a ProgramHighlight instance,
     * and code outside needs such an instance too.
     */
    public class EpisodeObject {
        /**
         * The only field that sortEpisodeList compares.
         */
        private Date onAirDate;
        private String seriesId;
        private String seriesTitle;

        private boolean assetStatus;
        private String classification;
        private String cpId;
        private String disclaimer;
        private boolean displayWhenAssetReady;
        private int duration;
        /**
         * True only when the response value is the string "1".
         */
        private boolean enableNextEpisode;
        /**
         * getEpisodeByEpisodeId matches this field with equals.
         */
        private String episodeId;
        private String episodeName;
        /**
         * An empty string, not null, when the episode JSON has no episodeTitle.
         */
        private String episodeTitle;
        private String flvAssetId;
        private String flvAssetStatus;

        private boolean hasChapter;

        private String hlsAssetId;
        private String hlsAssetStatus;

        private boolean isAdultContent;
        private boolean isDummy;
        private boolean isEpisode;
        private boolean isHD;
        private boolean isLock;
        private boolean isRestricted;
        private boolean isRestrictedToApp;
        private boolean isSD;
        private boolean isSuperHD;

        private String languages;
        private String libId;
        private String npvrId;
        private String offAirDate;
        private String paymentType;
        private String scheduleId;
        private boolean subscriptionCheck;
        private String webActors;
        private String webAssetId;
        private boolean webAssetStatus;
        private String webDirectors;
        private String webImg1Path;
        /**
         * This and the other three size fields are 0 when the response omits them.
         */
        private int webImg1PathWidth;
        private int webImg1PathHeight;
        private String webImg2Path;
        private int webImg2PathWidth;
        private int webImg2PathHeight;
        private String webSynopsis;


        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public String getSeriesTitle() {
            return seriesTitle;
        }

        public void setSeriesTitle(String seriesTitle) {
            this.seriesTitle = seriesTitle;
        }

        public String getEpisodeTitle() {
            return episodeTitle;
        }

        public void setEpisodeTitle(String episodeTitle) {
            this.episodeTitle = episodeTitle;
        }

        /**
         * Null when the source onAirDate could not be parsed as dd/MM/yyyy. sortEpisodeList puts
         * such episodes last.
         */
        public Date getOnAirDate() {
            return onAirDate;
        }

        public void setOnAirDate(Date onAirDate) {
            this.onAirDate = onAirDate;
        }

        public boolean isAssetStatus() {
            return assetStatus;
        }

        public void setAssetStatus(boolean assetStatus) {
            this.assetStatus = assetStatus;
        }

        public String getClassification() {
            return classification;
        }

        public void setClassification(String classification) {
            this.classification = classification;
        }

        public String getCpId() {
            return cpId;
        }

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        public String getDisclaimer() {
            return disclaimer;
        }

        public void setDisclaimer(String disclaimer) {
            this.disclaimer = disclaimer;
        }

        public boolean isDisplayWhenAssetReady() {
            return displayWhenAssetReady;
        }

        public void setDisplayWhenAssetReady(boolean displayWhenAssetReady) {
            this.displayWhenAssetReady = displayWhenAssetReady;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public boolean isEnableNextEpisode() {
            return enableNextEpisode;
        }

        public void setEnableNextEpisode(boolean enableNextEpisode) {
            this.enableNextEpisode = enableNextEpisode;
        }

        public String getEpisodeId() {
            return episodeId;
        }

        public void setEpisodeId(String episodeId) {
            this.episodeId = episodeId;
        }

        public String getEpisodeName() {
            return episodeName;
        }

        public void setEpisodeName(String episodeName) {
            this.episodeName = episodeName;
        }

        public String getFlvAssetId() {
            return flvAssetId;
        }

        public void setFlvAssetId(String flvAssetId) {
            this.flvAssetId = flvAssetId;
        }

        public String getFlvAssetStatus() {
            return flvAssetStatus;
        }

        public void setFlvAssetStatus(String flvAssetStatus) {
            this.flvAssetStatus = flvAssetStatus;
        }

        public boolean isHasChapter() {
            return hasChapter;
        }

        public void setHasChapter(boolean hasChapter) {
            this.hasChapter = hasChapter;
        }

        public String getHlsAssetId() {
            return hlsAssetId;
        }

        public void setHlsAssetId(String hlsAssetId) {
            this.hlsAssetId = hlsAssetId;
        }

        public String getHlsAssetStatus() {
            return hlsAssetStatus;
        }

        public void setHlsAssetStatus(String hlsAssetStatus) {
            this.hlsAssetStatus = hlsAssetStatus;
        }

        public boolean isAdultContent() {
            return isAdultContent;
        }

        public void setAdultContent(boolean adultContent) {
            isAdultContent = adultContent;
        }

        public boolean isDummy() {
            return isDummy;
        }

        public void setDummy(boolean dummy) {
            isDummy = dummy;
        }

        public boolean isEpisode() {
            return isEpisode;
        }

        public void setEpisode(boolean episode) {
            isEpisode = episode;
        }

        public boolean isHD() {
            return isHD;
        }

        public void setHD(boolean HD) {
            isHD = HD;
        }

        public boolean isLock() {
            return isLock;
        }

        public void setLock(boolean lock) {
            isLock = lock;
        }

        public boolean isRestricted() {
            return isRestricted;
        }

        public void setRestricted(boolean restricted) {
            isRestricted = restricted;
        }

        public boolean isRestrictedToApp() {
            return isRestrictedToApp;
        }

        public void setRestrictedToApp(boolean restrictedToApp) {
            isRestrictedToApp = restrictedToApp;
        }

        public boolean isSD() {
            return isSD;
        }

        public void setSD(boolean SD) {
            isSD = SD;
        }

        public boolean isSuperHD() {
            return isSuperHD;
        }

        public void setSuperHD(boolean superHD) {
            isSuperHD = superHD;
        }

        public String getLanguages() {
            return languages;
        }

        public void setLanguages(String languages) {
            this.languages = languages;
        }

        public String getLibId() {
            return libId;
        }

        public void setLibId(String libId) {
            this.libId = libId;
        }

        public String getNpvrId() {
            return npvrId;
        }

        public void setNpvrId(String npvrId) {
            this.npvrId = npvrId;
        }

        public String getOffAirDate() {
            return offAirDate;
        }

        public void setOffAirDate(String offAirDate) {
            this.offAirDate = offAirDate;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public boolean isSubscriptionCheck() {
            return subscriptionCheck;
        }

        public void setSubscriptionCheck(boolean subscriptionCheck) {
            this.subscriptionCheck = subscriptionCheck;
        }

        public String getWebActors() {
            return webActors;
        }

        public void setWebActors(String webActors) {
            this.webActors = webActors;
        }

        public String getWebAssetId() {
            return webAssetId;
        }

        public void setWebAssetId(String webAssetId) {
            this.webAssetId = webAssetId;
        }

        public boolean isWebAssetStatus() {
            return webAssetStatus;
        }

        public void setWebAssetStatus(boolean webAssetStatus) {
            this.webAssetStatus = webAssetStatus;
        }

        public String getWebDirectors() {
            return webDirectors;
        }

        public void setWebDirectors(String webDirectors) {
            this.webDirectors = webDirectors;
        }

        public String getWebImg1Path() {
            return webImg1Path;
        }

        public void setWebImg1Path(String webImg1Path) {
            this.webImg1Path = webImg1Path;
        }

        public String getWebImg2Path() {
            return webImg2Path;
        }

        public void setWebImg2Path(String webImg2Path) {
            this.webImg2Path = webImg2Path;
        }

        public String getWebSynopsis() {
            return webSynopsis;
        }

        public void setWebSynopsis(String webSynopsis) {
            this.webSynopsis = webSynopsis;
        }

        public int getWebImg1PathWidth() {
            return webImg1PathWidth;
        }

        public void setWebImg1PathWidth(int webImg1PathWidth) {
            this.webImg1PathWidth = webImg1PathWidth;
        }

        public int getWebImg1PathHeight() {
            return webImg1PathHeight;
        }

        public void setWebImg1PathHeight(int webImg1PathHeight) {
            this.webImg1PathHeight = webImg1PathHeight;
        }

        public int getWebImg2PathWidth() {
            return webImg2PathWidth;
        }

        public void setWebImg2PathWidth(int webImg2PathWidth) {
            this.webImg2PathWidth = webImg2PathWidth;
        }

        public int getWebImg2PathHeight() {
            return webImg2PathHeight;
        }

        public void setWebImg2PathHeight(int webImg2PathHeight) {
            this.webImg2PathHeight = webImg2PathHeight;
        }
    }

}
