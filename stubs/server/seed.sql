-- Park web service stand-in: seed data. Ids are unique across all place types.
INSERT INTO zona VALUES (1,'Mediterrània'),(2,'Polynesia'),(3,'China'),(4,'México'),(5,'Far West'),(6,'SésamoAventura'),(7,'Aquatic Park');
INSERT INTO ubicacion(id,tipo,zona,posX,posY,tiempoEspera,codigo,horario,reservas,fotorider,puntos,nombre,nombre_en,descripcion,descripcion_en) VALUES
(1,'Atracción',1,1950,1010,25,1,NULL,0,0,20,'Montaña del Faro','Lighthouse Coaster','Montaña rusa junto al puerto.','Roller coaster by the harbour.'),
(2,'Restaurante',1,2080,1060,NULL,NULL,'12:30 - 16:30',1,0,10,'Taberna del Puerto','Harbour Tavern','Cocina mediterránea.','Mediterranean food.'),
(3,'Espectáculo',1,1880,1100,15,NULL,NULL,0,0,10,'Fiesta Mediterránea','Mediterranean Fiesta','Música y baile en la plaza.','Music and dance on the square.'),
(5,'Tienda',1,2050,980,NULL,NULL,'10:00 - 20:00',0,1,10,'Bazar del Puerto','Harbour Bazaar','Recuerdos y fotos de las atracciones.','Souvenirs and ride photos.'),
(6,'Atracción',2,1880,600,10,1,NULL,0,0,10,'Canoas del Volcán','Volcano Canoes','Descenso en canoa.','Canoe ride.'),
(7,'Restaurante',2,2060,720,NULL,NULL,'12:00 - 17:00',0,0,10,'Cabaña Tiki','Tiki Hut','Comida rápida tropical.','Tropical fast food.'),
(8,'Espectáculo',2,1990,760,30,NULL,NULL,0,0,10,'Danzas de las Islas','Island Dances','Danzas de los mares del sur.','South sea dances.'),
(9,'Tienda',2,1900,730,NULL,NULL,'10:00 - 19:00',0,0,10,'Tienda de la Laguna','Lagoon Shop','Ropa y regalos.','Clothes and gifts.'),
(10,'Atracción',3,1000,400,40,1,NULL,0,0,20,'Dragón de Jade','Jade Dragon','Montaña rusa con tres bucles.','Coaster with three loops.'),
(11,'Atracción',4,560,450,-1,NULL,NULL,0,0,10,'Pirámide Sagrada','Sacred Pyramid','Caída libre desde la pirámide.','Free fall from the pyramid.'),
(12,'Atracción',5,540,1050,5,1,NULL,0,0,10,'Estampida del Oeste','Western Stampede','Carrera de vagonetas.','Mine cart race.'),
(13,'Atracción',6,1930,360,0,1,NULL,0,0,10,'Vuelo de Coco','Coco Flight','Para los más pequeños.','For the little ones.'),
(14,'Atracción',7,330,1460,15,1,NULL,0,0,10,'Tobogán Gigante','Giant Slide','Tobogán de agua.','Water slide.'),
(15,'Restaurante',7,420,1500,NULL,NULL,'11:00 - 18:00',0,0,10,'Chiringuito de la Playa','Beach Bar','Bocadillos y helados.','Sandwiches and ice cream.'),
(19,'Tienda',7,480,1440,NULL,NULL,'10:00 - 19:00',0,0,10,'Tienda de Baño','Swim Shop','Bañadores y toallas.','Swimwear and towels.'),
(20,'Servicios',1,1800,1180,NULL,NULL,NULL,0,0,10,'Guardarropa','Cloakroom',NULL,NULL),
(21,'Servicios',3,1120,450,NULL,NULL,NULL,0,0,10,'Aseos','Toilets',NULL,NULL),
(22,'Express',1,1700,1100,NULL,NULL,NULL,0,0,10,'Punto Express Puerto','Harbour Express Point',NULL,NULL),
(23,'Express',3,900,450,NULL,NULL,NULL,0,0,10,'Punto Express China','China Express Point',NULL,NULL),
(24,'ATS',1,1760,1000,NULL,NULL,NULL,0,0,10,'Primeros auxilios','First aid',NULL,NULL),
(25,'ATS',5,640,1000,NULL,NULL,NULL,0,0,10,'Primeros auxilios Oeste','West first aid',NULL,NULL);
INSERT INTO ubicacion(id,tipo,posX,posY,numEstrellas,precio,nombre,nombre_en,descripcion,descripcion_en) VALUES
(4,'Hotel',278,600,4,90,'Hotel Mediterráneo','Mediterranean Hotel','Junto a la entrada del parque.','Next to the park gate.'),
(16,'Hotel',2070,1480,4,110,'Hotel Caribe','Caribbean Hotel','Piscinas y jardines.','Pools and gardens.'),
(17,'Hotel',1710,1140,4,95,'Hotel Oeste','Western Hotel','Ambiente del Oeste.','Wild West style.'),
(18,'Hotel',722,1490,5,150,'Hotel Oro','Gold Hotel','Hotel de lujo.','Luxury hotel.');
INSERT INTO pase VALUES (3,'LMXJVSD','12:00'),(3,'LMXJVSD','17:30'),(8,'LMXJVSD','13:00'),(8,'SD','19:00');
INSERT INTO media VALUES (1,'m1a','Vista'),(1,'m1b','Cola'),(4,'h4a','Piscina'),(4,'h4b','Habitación'),(16,'h16a','Fachada'),(17,'h17a','Patio'),(18,'h18a','Recepción');
INSERT INTO habitacion VALUES (4,'Doble','Double'),(4,'Suite','Suite'),(16,'Doble','Double'),(16,'Familiar','Family');
INSERT INTO edificio VALUES (4,100,199,'Edificio Norte',250,560),(4,200,299,'Edificio Sur',300,650),(16,1,999,'Hotel Caribe',2070,1480);
INSERT INTO articulo VALUES (101,'Camiseta',20,0),(102,'Gorra',15,12),(103,'Peluche',25,0);
INSERT INTO texto VALUES
('checkin_normas_juego','es','Haz check-in en cada atracción, espectáculo o restaurante.
Cada lugar da puntos una vez al día; compartirlo da 5 más.'),
('checkin_normas_juego','en','Check in at each ride, show or restaurant.
Each place scores once a day; sharing it adds 5.'),
('express_Bases_legales','es','El pase Express vale para el día elegido.
Un uso por atracción.'),
('express_Bases_legales','en','The Express pass is valid on the chosen day.
One use per ride.');
INSERT INTO ruta(id,tipo,nombre,distancia) VALUES (1,'niños','Ruta de los niños',800),(2,'descubrir','Descubre el parque',1500),(3,'salvajes','Ruta salvaje',1200);
INSERT INTO parada VALUES (1,1,13),(1,2,6),(1,3,14),(2,1,1),(2,2,3),(2,3,10),(2,4,11),(3,1,10),(3,2,12),(3,3,1);
INSERT INTO jugador VALUES ('ana@example.com','ana','Ana','ana@example.com'),('luis@example.com','luis','Luis','luis@example.com');
INSERT INTO checkin VALUES ('ana@example.com',1,DATEADD(DAY,-10,CURRENT_DATE),FALSE,20),('ana@example.com',10,CURRENT_DATE,FALSE,20),('luis@example.com',6,DATEADD(DAY,-3,CURRENT_DATE),FALSE,10);
INSERT INTO pregunta VALUES (1,'¿Qué te ha parecido el parque?','How did you like the park?'),(2,'¿Volverás?','Will you come back?');
INSERT INTO opcion VALUES (1,1,'Muy bien','Very good'),(2,1,'Bien','Good'),(3,1,'Regular','Fair'),(4,2,'Sí','Yes'),(5,2,'No','No');
INSERT INTO express VALUES ('true','true',4,'10',30,60,'#2E7D32');
INSERT INTO express_atr VALUES (1,'EXP-1'),(3,'EXP-3'),(10,'EXP-10');
INSERT INTO foto VALUES ('PAFW001A1234'),('PACH002B5678');
