// Sent by SecuritySessionManager when a request lacks a valid token: go to the warning page.
location.replace(__csrf_warning_url);
