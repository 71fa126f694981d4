package com.galtetix.talkingtom.video;

interface IVideoTool {
    void createTmpMpg(String pathAudio, String pathImg, String pathVideo);
    void convertImgToVideo(String pathImg, String pathAudio, String pathVideo);
    void extractAudio(String pathVideo, String pathAudio);
}
