-- Data of the stand-in server (StandInServer): what the registry lists, and the catalogs that
-- the cone-search services and CAS answer from.
CREATE TABLE Resources (ShortName VARCHAR(64), Title VARCHAR(128), ServiceType VARCHAR(16),
  ServiceURL VARCHAR(256));
INSERT INTO Resources VALUES
  ('Bright Stars', 'Bright Star Catalog', 'CONE', '/cone/Stars'),
  ('Galaxies', 'Galaxy Redshift Survey', 'CONE', '/cone/search.asmx?table=Galaxies'),
  ('DSS', 'Digitized Sky Survey Images', 'SIAP', '/siap/DSS');

CREATE TABLE Stars (id INT PRIMARY KEY, ra FLOAT, dec FLOAT, vmag FLOAT);
INSERT INTO Stars VALUES
  (1, 150.0, 2.0, 5.1), (2, 150.5, 2.3, 6.3), (3, 149.6, 1.5, 4.8), (4, 150.2, 2.8, 7.0),
  (5, 151.5, 2.0, 5.5), (6, 148.0, 2.0, 6.1), (7, 150.0, 3.5, 3.9), (8, 150.0, 0.5, 6.6),
  (9, 10.0, -30.0, 2.2), (10, 200.0, 45.0, 5.0), (11, 359.5, 0.0, 4.4), (12, 0.5, 0.2, 6.9);

CREATE TABLE Galaxies (id INT PRIMARY KEY, ra FLOAT, dec FLOAT, rmag FLOAT);
INSERT INTO Galaxies VALUES
  (101, 150.1, 2.1, 17.2), (102, 149.8, 2.4, 18.0), (103, 150.9, 2.0, 16.5),
  (104, 152.0, 2.5, 17.7), (105, 150.0, -1.0, 19.1), (106, 30.0, 10.0, 18.4),
  (107, 185.0, 12.0, 15.9), (108, 149.2, 1.9, 17.5), (109, 275.0, -60.0, 16.8),
  (110, 150.0, 4.0, 18.8);
