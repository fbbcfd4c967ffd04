/*
 * Holds one download record as a plain mutable object: twenty-three boxed fields, a no-argument
 * constructor that leaves them all null, an all-fields constructor that sets them in declaration
 * order, and a getter and setter for each field. No method checks or relates values. Any rule
 * between fields, such as download_size against file_size or download_file_index against
 * subfile_count, must be kept by the code that fills and reads the object.
 */
package com.altevia.player.db.user.bean;

// Hand-written in the form of greenDAO 3's generated entities: the user database has no generator.

/**
 * Entity mapped to table "download_history": one download of the download store
 * (paly.download_base.DownloadDBManager), its film and stage, URLs, local file, task mode and
 * state.
 */
public class DownloadHistory {
    /**
     * Boxed like every field here, so it is null on an object built with the no-argument
     * constructor until setId or the full constructor supplies a value.
     */
    private Long id;
    /**
     * init_url, download_url and local_url are three independent strings; none is derived from
     * another here, so changing one leaves the others as they were.
     */
    private String init_url;
    private String download_url;
    private String local_url;
    private String name;
    private String img_path;
    private String source;
    private String film_id;
    /**
     * The three Long ids and indexes of the film and stage are stored as given, with no check that
     * they match film_id or each other.
     */
    private Long film_auto_id;
    private Long film_stage_auto_id;
    private Long film_stage_index;
    private String film_stage_name;
    private Long film_seconds;
    /**
     * task_mode, task_status and error_code are Integer, not int: a getter returns null when the
     * value was never set, and unboxing that null into an int throws NullPointerException.
     */
    private Integer task_mode;
    private Integer task_status;
    private Integer error_code;
    /**
     * file_size and download_size are separate Longs; nothing here keeps download_size at or below
     * file_size or non-negative.
     */
    private Long file_size;
    private Long download_size;
    /**
     * No check keeps download_file_index below subfile_count; both values are stored exactly as
     * passed.
     */
    private Integer download_file_index;
    private Integer subfile_count;
    /**
     * Held as a Long with no unit or conversion applied here; the value read back is the value
     * set.
     */
    private Long create_time;
    /**
     * is_played and is_online are Boolean, so they have three states: TRUE, FALSE and null when
     * unset. A test such as if (getIs_played()) throws NullPointerException on null.
     */
    private Boolean is_played;
    private Boolean is_online;

    /**
     * Every field starts null; callers fill the object through the setters.
     */
    public DownloadHistory() {
    }

    /**
     * Assigns each argument to the field of the same name, in declaration order. Many neighbouring
     * parameters share a type (String or Long), so arguments passed in the wrong order still
     * compile and land in the wrong fields.
     */
    public DownloadHistory(Long id, String init_url, String download_url, String local_url, String name, String img_path, String source, String film_id, Long film_auto_id, Long film_stage_auto_id, Long film_stage_index, String film_stage_name, Long film_seconds, Integer task_mode, Integer task_status, Integer error_code, Long file_size, Long download_size, Integer download_file_index, Integer subfile_count, Long create_time, Boolean is_played, Boolean is_online) {
        this.id = id;
        this.init_url = init_url;
        this.download_url = download_url;
        this.local_url = local_url;
        this.name = name;
        this.img_path = img_path;
        this.source = source;
        this.film_id = film_id;
        this.film_auto_id = film_auto_id;
        this.film_stage_auto_id = film_stage_auto_id;
        this.film_stage_index = film_stage_index;
        this.film_stage_name = film_stage_name;
        this.film_seconds = film_seconds;
        this.task_mode = task_mode;
        this.task_status = task_status;
        this.error_code = error_code;
        this.file_size = file_size;
        this.download_size = download_size;
        this.download_file_index = download_file_index;
        this.subfile_count = subfile_count;
        this.create_time = create_time;
        this.is_played = is_played;
        this.is_online = is_online;
    }

    /**
     * The getters and setters below read and write the fields directly, with no checks, conversion
     * or side effects.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInit_url() {
        return init_url;
    }

    public void setInit_url(String init_url) {
        this.init_url = init_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFilm_id() {
        return film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public Long getFilm_auto_id() {
        return film_auto_id;
    }

    public void setFilm_auto_id(Long film_auto_id) {
        this.film_auto_id = film_auto_id;
    }

    public Long getFilm_stage_auto_id() {
        return film_stage_auto_id;
    }

    public void setFilm_stage_auto_id(Long film_stage_auto_id) {
        this.film_stage_auto_id = film_stage_auto_id;
    }

    public Long getFilm_stage_index() {
        return film_stage_index;
    }

    public void setFilm_stage_index(Long film_stage_index) {
        this.film_stage_index = film_stage_index;
    }

    public String getFilm_stage_name() {
        return film_stage_name;
    }

    public void setFilm_stage_name(String film_stage_name) {
        this.film_stage_name = film_stage_name;
    }

    public Long getFilm_seconds() {
        return film_seconds;
    }

    public void setFilm_seconds(Long film_seconds) {
        this.film_seconds = film_seconds;
    }

    public Integer getTask_mode() {
        return task_mode;
    }

    public void setTask_mode(Integer task_mode) {
        this.task_mode = task_mode;
    }

    public Integer getTask_status() {
        return task_status;
    }

    public void setTask_status(Integer task_status) {
        this.task_status = task_status;
    }

    public Integer getError_code() {
        return error_code;
    }

    public void setError_code(Integer error_code) {
        this.error_code = error_code;
    }

    public Long getFile_size() {
        return file_size;
    }

    public void setFile_size(Long file_size) {
        this.file_size = file_size;
    }

    public Long getDownload_size() {
        return download_size;
    }

    public void setDownload_size(Long download_size) {
        this.download_size = download_size;
    }

    public Integer getDownload_file_index() {
        return download_file_index;
    }

    public void setDownload_file_index(Integer download_file_index) {
        this.download_file_index = download_file_index;
    }

    public Integer getSubfile_count() {
        return subfile_count;
    }

    public void setSubfile_count(Integer subfile_count) {
        this.subfile_count = subfile_count;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Boolean getIs_played() {
        return is_played;
    }

    public void setIs_played(Boolean is_played) {
        this.is_played = is_played;
    }

    public Boolean getIs_online() {
        return is_online;
    }

    public void setIs_online(Boolean is_online) {
        this.is_online = is_online;
    }

}
