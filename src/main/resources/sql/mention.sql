-- 002_com mentions (MentionDaoImpl): the users excluded from a status's mentions, by status id (the root's for a reply).
CREATE TABLE IF NOT EXISTS excluded_mention (status_id BIGINT NOT NULL, uid BIGINT NOT NULL, PRIMARY KEY (status_id, uid));
