zizera.translations({
"dialogue":{
 "dialogue.DEFAULT_DIALOGUE_TITLE":"Entschuldigung",
 "dialogue.NO_INTERNET":"Keine Internetverbindung. Bitte erneut versuchen.",
 "dialogue.ZIZERA_UNKNOWN_ERROR":"Etwas ist schiefgelaufen. Bitte erneut versuchen.",
 "dialogue.APP_OFFLINE_MESSAGE":"Sie sind offline.",
 "dialogue.ZIZERA_APP_OFFLINE_MODE":"Die App ist offline.",
 "dialogue.NO_NETWORK_ALERT_TEXT":"Kein Netzwerk.",
 "dialogue.STORAGE_ACCESS_ALERT":"Die App braucht Zugriff auf den Speicher. Erlauben Sie ihn in den App-Einstellungen.",
 "dialogue.APP_VIEWER_UPDATE_ALERT_TITLE":"Aktualisierung",
 "dialogue.APP_VIEWER_UPDATE_NOTIFICATION_TEXT":"Neue Inhalte sind verf\u00fcgbar. Jetzt aktualisieren?",
 "dialogue.PLAY_STORE_UPGRADE_NOTIFICATION_TEXT":"Eine neue Version der App ist im Store verf\u00fcgbar.",
 "dialogue.APP_UPGRADE_NOTIFICATION_TEXT":"Bitte aktualisieren Sie die App, um die neuesten Inhalte zu erhalten.",
 "dialogue.PLY_STORE_UPDATE_MSG_TITLE":"Aktualisierung der App",
 "dialogue.PLY_STORE_UPDATE_MSG_DESC":"Diese Inhalte brauchen eine neuere Version der App. Aktualisieren Sie sie im Store.",
 "dialogue.REPO_COPY_ERROR":"Installation fehlgeschlagen",
 "dialogue.REPO_COPY_ERROR_DESC":"Die Inhalte der App konnten nicht installiert werden. Bitte erneut versuchen.",
 "dialogue.LABEL_LOCATER_LOCATION_NOTDETECTED":"Ihr Standort konnte nicht ermittelt werden.",
 "dialogue.LOCATION_ACCESS_ALERT_MESSAGE_ANDROID":"Die App braucht Zugriff auf den Standort. Erlauben Sie ihn in den App-Einstellungen.",
 "dialogue.LOCATION_ACCURACY_ALERT_MESSAGE_ANDROID":"Schalten Sie die Standortbestimmung in den Ger\u00e4teeinstellungen ein.",
 "dialogue.STORE_LOCATION_NOT_FOUND":"In der N\u00e4he dieses Standorts wurde kein Gesch\u00e4ft gefunden."
},
"home":{"TITLE":"Startseite","WELCOME":"Willkommen"}
});
