zizera.translations({
"dialogue":{
 "dialogue.DEFAULT_DIALOGUE_TITLE":"Sorry",
 "dialogue.NO_INTERNET":"There is no internet connection. Check your connection and try again.",
 "dialogue.ZIZERA_UNKNOWN_ERROR":"Something went wrong. Please try again.",
 "dialogue.ZIZERA_APP_OFFLINE_MODE":"The app is offline.",
 "dialogue.APP_OFFLINE_MESSAGE":"You are offline.",
 "dialogue.NO_NETWORK_ALERT_TEXT":"No network.",
 "dialogue.STORAGE_ACCESS_ALERT":"The app needs storage access. Allow it in the app settings.",
 "dialogue.APP_VIEWER_UPDATE_ALERT_TITLE":"Update",
 "dialogue.APP_VIEWER_UPDATE_NOTIFICATION_TEXT":"New content is available. Update now?",
 "dialogue.PLAY_STORE_UPGRADE_NOTIFICATION_TEXT":"A new version of the app is available in the store.",
 "dialogue.APP_UPGRADE_NOTIFICATION_TEXT":"Please upgrade the app to get the latest content.",
 "dialogue.PLY_STORE_UPDATE_MSG_TITLE":"Upgrade",
 "dialogue.PLY_STORE_UPDATE_MSG_DESC":"This content needs a newer version of the app. Upgrade it from the store.",
 "dialogue.REPO_COPY_ERROR":"Install failed",
 "dialogue.REPO_COPY_ERROR_DESC":"The app content could not be installed. Please try again.",
 "dialogue.LABEL_LOCATER_LOCATION_NOTDETECTED":"Your location could not be detected.",
 "dialogue.LOCATION_ACCESS_ALERT_MESSAGE_ANDROID":"The app needs location access. Allow it in the app settings.",
 "dialogue.LOCATION_ACCURACY_ALERT_MESSAGE_ANDROID":"Turn on location in the device settings.",
 "dialogue.STORE_LOCATION_NOT_FOUND":"No store was found near this location."
},
"button":{"button.UPDATE_BUTTON":"Update"},
"app":{"app.PROCESS_MESSAGE":"Preparing","app.NOT_INSTALLED":"Not installed"},
"home":{"TITLE":"Home","WELCOME":"Welcome"}
});
