package app.jalvenor
