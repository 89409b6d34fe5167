select 'café', id from users  
SELECT 'é' from t
